package unnamed;

import android.view.View;

import com.belvetec.ang.cabinet.FastConnectPermsActivity;

/**
 * The permissions checklist's two plain buttons: 0 is back, any other id is "set up later"; both
 * leave the screen.
 */
public final class ActivityClickListener implements View.OnClickListener {
    public final FastConnectPermsActivity activity;
    public final int id;

    public ActivityClickListener(FastConnectPermsActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public final void onClick(View v) {
        if (id == 0) {
            FastConnectPermsActivity.onBackClick(activity, v);
        } else {
            FastConnectPermsActivity.onLaterClick(activity, v);
        }
    }
}
