/*
 * Adds emoji support to a TextView by delegating to an EmojiTextViewState, but only when
 * EmojiCompatState.instance is set. Without an instance, transformation methods and input filters
 * pass through unchanged and setEnabled does nothing. setEnabledInternal still records the flag,
 * so isEnabled reports it.
 */
package unnamed;

import android.text.InputFilter;
import android.text.method.TransformationMethod;
import android.widget.TextView;

public final class TextViewEmojiHelper extends TextViewHelperBase {
    public final EmojiTextViewState state;

    public TextViewEmojiHelper(TextView textView) {
        this.state = new EmojiTextViewState(textView);
    }

    @Override // unnamed.TextViewHelperBase
    public final boolean isEnabled() {
        return this.state.enabled;
    }

    @Override // unnamed.TextViewHelperBase
    public final void setEnabled(boolean enabled) {
        // Unlike setEnabledInternal, this drops the request when no instance exists, so isEnabled
        // keeps its old value.
        if ((EmojiCompatState.instance != null) != true) {
            return;
        }
        this.state.setEnabled(enabled);
    }

    @Override // unnamed.TextViewHelperBase
    public final void setEnabledInternal(boolean enabled) {
        boolean hasEmojiCompat = EmojiCompatState.instance != null;
        EmojiTextViewState emojiTextViewState = this.state;
        if (hasEmojiCompat) {
            emojiTextViewState.setEnabledInternal(enabled);
        } else {
            // Without an instance, only the field is set, and the state's own method is not
            // called.
            emojiTextViewState.enabled = enabled;
        }
    }

    @Override // unnamed.TextViewHelperBase
    public final TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
        if ((EmojiCompatState.instance != null) != true) {
            return transformationMethod;
        }
        return this.state.wrapTransformationMethod(transformationMethod);
    }

    @Override // unnamed.TextViewHelperBase
    public final InputFilter[] filterInputs(InputFilter[] filters) {
        if ((EmojiCompatState.instance != null) != true) {
            return filters;
        }
        return this.state.filterInputs(filters);
    }
}
