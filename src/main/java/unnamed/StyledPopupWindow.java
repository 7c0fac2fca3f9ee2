/*
 * A PopupWindow that only exposes the four-argument styled constructor and adds no behaviour.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.PopupWindow;

public final class StyledPopupWindow extends PopupWindow {
    public StyledPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
