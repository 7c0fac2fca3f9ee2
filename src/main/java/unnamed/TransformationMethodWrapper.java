/*
 * Transformation method that applies an optional inner transformation and then, when g10 reports
 * state 1, runs the result through g10's e over its full length. In layout editor mode the text
 * comes back untouched. Focus changes are passed to the inner method when there is one.
 */
package unnamed;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

public final class TransformationMethodWrapper implements TransformationMethod {
    public final TransformationMethod delegate;

    public TransformationMethodWrapper(TransformationMethod delegate) {
        this.delegate = delegate;
    }

    @Override
    public final CharSequence getTransformation(CharSequence charSequence, View view) {
        // In edit mode it returns early, skipping both the delegate and g10.
        if (view.isInEditMode()) {
            return charSequence;
        }
        TransformationMethod transformationMethod = this.delegate;
        if (transformationMethod != null) {
            charSequence = transformationMethod.getTransformation(charSequence, view);
        }
        // A null result skips g10, and any state other than 1 returns the delegate's output as it
        // is.
        if (charSequence != null && g10.a().b() == 1) {
            g10 emojiProcessor = g10.a();
            return emojiProcessor.e(charSequence, 0, charSequence.length());
        }
        return charSequence;
    }

    @Override
    public final void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
        TransformationMethod transformationMethod = this.delegate;
        if (transformationMethod != null) {
            transformationMethod.onFocusChanged(view, sourceText, focused, direction, previouslyFocusedRect);
        }
    }
}
