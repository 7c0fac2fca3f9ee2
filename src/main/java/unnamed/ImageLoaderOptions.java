/*
 * Holds an image loader's setup: the application context, default request settings, memory and
 * disk cache holders and the component registry. equals, hashCode and toString treat it as a data
 * class. The event listener factory is always CoroutineErrors.INSTANCE and the logger always null,
 * so both appear in the hash or string form without being fields.
 */
package unnamed;

import android.content.Context;
import kotlin.jvm.internal.Intrinsics;

public final class ImageLoaderOptions {
   public final Context application;
   public final ImageDefaults defaults;
   public final CarrierRulesHolder memoryCacheLazy;
   public final CarrierRulesHolder diskCacheLazy;
   public final ComponentRegistry componentRegistry;

   public ImageLoaderOptions(Context application, ImageDefaults defaults, CarrierRulesHolder memoryCacheLazy, CarrierRulesHolder diskCacheLazy, ComponentRegistry componentRegistry) {
      this.application = application;
      this.defaults = defaults;
      this.memoryCacheLazy = memoryCacheLazy;
      this.diskCacheLazy = diskCacheLazy;
      this.componentRegistry = componentRegistry;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ImageLoaderOptions)) {
         return false;
      } else {
         ImageLoaderOptions that = (ImageLoaderOptions)other;
         // The context and defaults are compared by value, but both cache holders and the registry
         // by reference. Two options built with equal but distinct cache holders are therefore not
         // equal.
         if (!Intrinsics.areEqual(this.application, that.application) || !this.defaults.equals(that.defaults) || this.memoryCacheLazy != that.memoryCacheLazy || this.diskCacheLazy != that.diskCacheLazy || this.componentRegistry != that.componentRegistry) {
            return false;
         }
         return true;
      }
   }

   @Override
   public final int hashCode() {
      // Folds the fields with multiplier 31 in this order: application, defaults, memoryCacheLazy,
      // diskCacheLazy, the constant listener factory, then componentRegistry. The final times 31
      // is the null logger slot adding 0, e.g. a running value h becomes h*31+0.
      return (this.componentRegistry.hashCode()
         + (CoroutineErrors.INSTANCE.hashCode() + (this.diskCacheLazy.hashCode() + (this.memoryCacheLazy.hashCode() + (this.defaults.hashCode() + this.application.hashCode() * 31) * 31) * 31) * 31) * 31)
         * 31;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("Options(application=");
      builder.append(this.application);
      builder.append(", defaults=");
      builder.append(this.defaults);
      builder.append(", memoryCacheLazy=");
      builder.append(this.memoryCacheLazy);
      builder.append(", diskCacheLazy=");
      builder.append(this.diskCacheLazy);
      // The eventListenerFactory label prints the constant CoroutineErrors.INSTANCE, not a field.
      builder.append(", eventListenerFactory=");
      builder.append(CoroutineErrors.INSTANCE);
      builder.append(", componentRegistry=");
      builder.append(this.componentRegistry);
      // The logger is always printed as null.
      builder.append(", logger=");
      builder.append((Object)null);
      builder.append(')');
      return builder.toString();
   }
}
