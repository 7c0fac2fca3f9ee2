/*
 * Keeps a popup list in step with its adapter: it re-shows the popup when the data changes and
 * dismisses it when the data is invalidated.
 */
package unnamed;

import android.database.DataSetObserver;

public final class PopupDataObserver extends DataSetObserver {

    public final PopupList dialog;

    public PopupDataObserver(PopupList dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onChanged() {
        PopupList dialog = this.dialog;
        // The popup is shown again only if it is already visible, so a data change never opens a
        // hidden popup.
        if (dialog.popup.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public final void onInvalidated() {
        this.dialog.dismiss();
    }
}
