package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback of a button: kind 0 shrinks the view a little while it is held and restores it
 * on release. It never consumes the touch, so the click still fires.
 */
public final class TouchFeedback implements View.OnTouchListener {
    public final int kind;

    public TouchFeedback(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.animate().scaleX(0.97f).scaleY(0.97f).setDuration(80L).start();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.animate().scaleX(1f).scaleY(1f).setDuration(120L).start();
                break;
            default:
                break;
        }
        return false;
    }
}
