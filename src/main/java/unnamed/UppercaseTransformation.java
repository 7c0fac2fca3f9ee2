/*
 * Shows a view's text upper-cased with the stored locale, while the underlying text stays
 * unchanged.
 */
package unnamed;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

public final class UppercaseTransformation implements TransformationMethod {
   /**
    * This must be set before text is shown, because toUpperCase with a null locale throws
    * NullPointerException.
    */
   public Locale locale;

   @Override
   public final CharSequence getTransformation(CharSequence source, View view) {
      // The result is a new String, so spans in the source are dropped, and a null source gives
      // null.
      return source != null ? source.toString().toUpperCase(this.locale) : null;
   }

   /**
    * Nothing to do here, since the transformed text does not depend on focus.
    */
   @Override
   public final void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
   }
}
