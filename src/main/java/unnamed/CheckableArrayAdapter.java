package unnamed;

import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertController$RecycleListView;

/**
 * Adapter for a multi-choice dialog list that restores checked rows as views are created.
 */
public final class CheckableArrayAdapter extends ArrayAdapter {
    public final DialogParams controller;
    public final AlertController$RecycleListView listView;

    public CheckableArrayAdapter(DialogParams dialogParams, ContextThemeWrapper contextThemeWrapper, int i, CharSequence[] charSequenceArr, AlertController$RecycleListView alertController$RecycleListView) {
        // Layout i must contain a view with id android.R.id.text1 for the item text.
        super(contextThemeWrapper, i, android.R.id.text1, charSequenceArr);
        this.controller = dialogParams;
        this.listView = alertController$RecycleListView;
    }

    public final View getView(int i, View view, ViewGroup viewGroup) {
        View view2 = super.getView(i, view, viewGroup);
        // A null array means no rows start checked. A non-null array needs an entry for every
        // position.
        boolean[] zArr = this.controller.checkedItems;
        if (zArr != null && zArr[i]) {
            // This only ever checks a row and never unchecks one.
            this.listView.setItemChecked(i, true);
        }
        return view2;
    }
}
