/*
 * Popup shown for a menu host in one of two modes, picked by which constructor runs and stored in
 * variant. Each constructor copies the host's drawable callback into the popup and onto its
 * drawable. dismiss uses variant to clear the matching host field before the base dismissal runs.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

public final class ActionMenuPopup extends PopupBase {
    /**
     * 0 when built from a MenuAdapter and 1 when built from a PopupMenuModel; dismiss switches on
     * it.
     */
    public final int variant;
    public final MenuHost host;

    public ActionMenuPopup(MenuHost menuHost, Context context, MenuAdapter menuAdapter, View view) {
        super(context, menuAdapter, view, false, 2130968610, 0);
        this.variant = 0;
        this.host = menuHost;
        // Without item flag 0x20 the popup is anchored to the host's view
        if ((((MenuItemData) menuAdapter.getItem()).flags & 32) != 32) {
            View anchor = menuHost.anchorView;
            // Prefers the host's anchorView and uses fallbackView only when anchorView is null.
            this.anchorView = anchor == null ? (View) menuHost.fallbackView : anchor;
        }
        DrawableCallback drawableCallback = menuHost.drawableCallback;
        this.callback = drawableCallback;
        CallbackDrawable callbackDrawable = this.drawable;
        // The drawable may be null, so the callback is attached only when one exists.
        if (callbackDrawable != null) {
            callbackDrawable.setCallback(drawableCallback);
        }
    }

    @Override // unnamed.PopupBase
    public final void dismiss() {
        switch (this.variant) {
            case 0:
                // Mode 0 clears the host's open popup and resets openPopupState to 0.
                MenuHost menuHost = this.host;
                menuHost.openPopup = null;
                menuHost.openPopupState = 0;
                break;
            default:
                MenuHost menuHost2 = this.host;
                // Mode 1 closes the host's menu model when there is one and drops activePopup; the
                // base dismissal follows for both modes.
                PopupMenuModel menuPopup = menuHost2.menu;
                if (menuPopup != null) {
                    menuPopup.close();
                }
                menuHost2.activePopup = null;
                break;
        }
        super.dismiss();
    }

    public ActionMenuPopup(MenuHost menuHost, Context context, PopupMenuModel menu, View view) {
        super(context, menu, view, true, 2130968610, 0);
        this.variant = 1;
        this.host = menuHost;
        // Mode 1 aligns to the end edge, while mode 0 keeps the base gravity.
        this.gravity = Gravity.END;
        DrawableCallback drawableCallback = menuHost.drawableCallback;
        this.callback = drawableCallback;
        CallbackDrawable callbackDrawable = this.drawable;
        if (callbackDrawable != null) {
            callbackDrawable.setCallback(drawableCallback);
        }
    }
}
