/*
 * Content frame layout that lets its y6 host see key events before normal dispatch, and that hands
 * the host any press landing more than five pixels outside its bounds. Background resources are
 * loaded through fo1.t with the view's own context.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.ContentFrameLayout;

public final class OutsideTouchFrameLayout extends ContentFrameLayout {
    public final y6 delegate;

    public OutsideTouchFrameLayout(y6 host, at context) {
        super(context, null);
        this.delegate = host;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // The host's y gets the first chance at the key; super dispatch runs only when y returns
        // false.
        if (this.delegate.y(keyEvent) || super.dispatchKeyEvent(keyEvent)) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // Coordinates are cut to int before the 5-pixel margin test, so a press at x -5.9
            // becomes -5 and counts as inside, while -6 is outside; the same holds at width + 5.
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            // A touch just outside the bounds closes the panel.
            if (x < -5 || y < -5 || x > this.getWidth() + 5 || y > this.getHeight() + 5) {
                y6 host = this.delegate;
                // Calls the host's w with D(0) and true, then returns true so no child receives
                // this press.
                host.w(host.D(0), true);
                return true;
            }
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public final void setBackgroundResource(int resId) {
        // Resolves the id through fo1.t with this view's context instead of the default resource
        // lookup.
        this.setBackgroundDrawable(fo1.t(resId, this.getContext()));
    }
}
