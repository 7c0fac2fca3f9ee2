/*
 * Pairs a ColorStateList with the Configuration it was resolved under and the theme it was
 * resolved with. The theme is kept only as its hash code, so the theme object itself is not
 * retained.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;

public final class ResourceColorState {
   public final Configuration configuration;
   public final ColorStateList colorStateList;
   public final int themeHash;

   public ResourceColorState(ColorStateList colorStateList, Configuration configuration, Resources.Theme theme) {
      this.colorStateList = colorStateList;
      this.configuration = configuration;
      int hash;
      // A null theme is stored as 0, the same as any theme whose hashCode is 0.
      if (theme == null) {
         hash = 0;
      } else {
         hash = theme.hashCode();
      }

      this.themeHash = hash;
   }
}
