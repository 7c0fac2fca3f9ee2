/*
 * Array adapter for a dialog's item list that, while binding each row, marks the row checked in
 * the list view when the controller's checkedItems entry for that position is true.
 */
package unnamed;

import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertController$RecycleListView;

public final class CheckableArrayAdapter extends ArrayAdapter {
    public final DialogParams controller;
    public final AlertController$RecycleListView listView;

    public CheckableArrayAdapter(DialogParams controller, ContextThemeWrapper context, int layout, CharSequence[] items, AlertController$RecycleListView listView) {
        // The layout must contain a view with id android.R.id.text1 for the item text.
        super(context, layout, android.R.id.text1, items);
        this.controller = controller;
        this.listView = listView;
    }

    public final View getView(int position, View view, ViewGroup parent) {
        View row = super.getView(position, view, parent);
        boolean[] checked = this.controller.checkedItems;
        // checkedItems is read on each bind. Null means no preselection, and the array must be at
        // least as long as the items or indexing fails. A false entry leaves the row's check state
        // untouched.
        if (checked != null && checked[position]) {
            this.listView.setItemChecked(position, true);
        }
        return row;
    }
}
