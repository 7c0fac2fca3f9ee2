/*
 * Forwards a child drawable's invalidate and schedule requests to the owning HostDrawable, so a
 * redraw or frame the child asks for is handled as if the owner asked for it.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/**
 * The who argument is ignored, so each callback acts on the owner whichever child called it.
 */
public final class DrawableCallbackDelegate implements Drawable.Callback {
   public final HostDrawable owner;

   public DrawableCallbackDelegate(HostDrawable owner) {
      this.owner = owner;
   }

   @Override
   public final void invalidateDrawable(Drawable who) {
      this.owner.invalidateSelf();
   }

   @Override
   public final void scheduleDrawable(Drawable who, Runnable what, long when) {
      this.owner.scheduleSelf(what, when);
   }

   @Override
   public final void unscheduleDrawable(Drawable who, Runnable what) {
      this.owner.unscheduleSelf(what);
   }
}
