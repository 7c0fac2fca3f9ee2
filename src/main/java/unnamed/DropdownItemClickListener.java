/*
 * Item click listener for a y7 popup list. It selects the clicked position on the popup's u0
 * adapter view, passes the click on to that view's own listener when one is set, and then
 * dismisses the popup.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

public final class DropdownItemClickListener implements AdapterView.OnItemClickListener {
    public final y7 popup;

    public DropdownItemClickListener(y7 popupWindow) {
        this.popup = popupWindow;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        y7 popupWindow = this.popup;
        AdapterView spinner = popupWindow.u0;
        spinner.setSelection(position);
        // performItemClick runs only when a listener exists, and the item id for the same position
        // comes from the popup's r0.
        if (spinner.getOnItemClickListener() != null) {
            long itemId = popupWindow.r0.getItemId(position);
            spinner.performItemClick(view, position, itemId);
        }
        popupWindow.dismiss();
    }
}
