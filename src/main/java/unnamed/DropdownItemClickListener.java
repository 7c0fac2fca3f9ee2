package unnamed;

import android.view.View;
import android.widget.AdapterView;

/**
 * Mirrors a dropdown click on the spinner, then closes the popup.
 */
public final class DropdownItemClickListener implements AdapterView.OnItemClickListener {
    public final y7 popup;

    public DropdownItemClickListener(y7 popupWindow) {
        this.popup = popupWindow;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        y7 popupWindow = this.popup;
        AdapterView spinner = popupWindow.u0;
        spinner.setSelection(i);
        // Forwards the click only when the spinner has its own listener.
        if (spinner.getOnItemClickListener() != null) {
            long itemId = popupWindow.r0.getItemId(i);
            spinner.performItemClick(view, i, itemId);
        }
        popupWindow.dismiss();
    }
}
