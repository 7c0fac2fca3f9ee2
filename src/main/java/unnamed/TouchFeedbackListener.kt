package unnamed

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/** Press feedback of a button: it dims while pressed. The touch is not consumed, so clicks still come. */
class TouchFeedbackListener : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> v.alpha = 0.7f
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.alpha = 1f
        }
        return false
    }
}
