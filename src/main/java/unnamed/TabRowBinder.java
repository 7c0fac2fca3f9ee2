package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * Marks one row of a TV tab bar: the row, its icon and its label are shown selected or not, so
 * only the current tab stands out.
 */
public final class TabRowBinder {
    public final Activity activity;

    public TabRowBinder(Activity activity) {
        this.activity = activity;
    }

    public void bind(int rowId, int iconId, int labelId, Boolean selected) {
        for (int id : new int[] {rowId, iconId, labelId}) {
            View view = activity.findViewById(id);
            if (view != null) {
                view.setSelected(selected);
                view.setAlpha(selected ? 1.0f : 0.6f);
            }
        }
    }
}
