/*
 * Applies compat image attributes to an ImageView. It reads the source drawable and tint settings
 * from XML attributes, passes each drawable it loads through DrawableFixer, and re-applies the
 * stored tint when the image changes. loadFromAttributes runs at view setup, while
 * setImageResourceCompat and applyTint handle later changes.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public final class ImageViewHelper {
   public int resourceId = 0;
   public final ImageView view;
   /**
    * When this is null, applyTint only runs the drawable fix and skips tinting.
    */
   public TintState tintInfo;

   public ImageViewHelper(ImageView view) {
      this.view = view;
   }

   public final void applyTint() {
      Drawable drawable = this.view.getDrawable();
      if (drawable != null) {
         DrawableFixer.fixDrawable(drawable);
      }

      if (drawable != null) {
         TintState tint = this.tintInfo;
         if (tint != null) {
            // The tint is resolved against the view's current drawable state, so pressed or
            // disabled colours follow the view's state.
            DrawableTintHelper.tintDrawable(drawable, tint, this.view.getDrawableState());
         }
      }
   }

   public final void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
      Context context = this.view.getContext();
      // Styled attributes come from the appCompatImageView set. The wrapper is recycled in the
      // finally block, so an exception while reading still releases the TypedArray.
      TypedArrayWrapper wrapper = TypedArrayWrapper.obtain(context, attrs, StyleableResources.appCompatImageView, defStyleAttr, 0);
      TypedArray array = wrapper.array;
      ImageView view = this.view;
      ViewAttributes.saveAttributeData(view, view.getContext(), StyleableResources.appCompatImageView, attrs, wrapper.array, defStyleAttr);

      try {
         Drawable drawable = this.view.getDrawable();
         // A drawable already on the view takes precedence. Index 1 is read only when the view has
         // none, and -1 means the attribute is absent.
         if (drawable == null) {
            int srcId = array.getResourceId(1, -1);
            if (srcId != -1) {
               drawable = ResourceDrawables.get(srcId, this.view.getContext());
               if (drawable != null) {
                  this.view.setImageDrawable(drawable);
               }
            }
         }

         if (drawable != null) {
            DrawableFixer.fixDrawable(drawable);
         }

         // Index 2 holds a tint colour list and index 3 a tint mode int, and each is applied only
         // if present. parseTintMode gets -1 as the default int and null as the fallback mode.
         if (array.hasValue(2)) {
            this.view.setImageTintList(wrapper.getColorStateList(2));
         }

         if (array.hasValue(3)) {
            this.view.setImageTintMode(DrawableFixer.parseTintMode(array.getInt(3, -1), null));
         }
      } finally {
         wrapper.recycle();
      }
   }

   public final void setImageResourceCompat(int resId) {
      // Resource id 0 clears the image. Otherwise the drawable is resolved and fixed, then set,
      // even when the lookup returned null. In both cases the stored tint is re-applied
      // afterwards.
      if (resId != 0) {
         Drawable drawable = ResourceDrawables.get(resId, this.view.getContext());
         if (drawable != null) {
            DrawableFixer.fixDrawable(drawable);
         }

         this.view.setImageDrawable(drawable);
      } else {
         this.view.setImageDrawable(null);
      }

      this.applyTint();
   }
}
