package unnamed;

import android.widget.PopupWindow;

/**
 * {@code PopupWindow.OnDismissListener} adapter that notifies a
 * {@link PopupOwner} when the popup is dismissed.
 */
public final class PopupDismissListener implements PopupWindow.OnDismissListener {

    public final PopupOwner owner;

    public PopupDismissListener(PopupOwner owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss() {
        // Called every time the popup is dismissed; owner must not be null.
        owner.onDismissed();
    }
}
