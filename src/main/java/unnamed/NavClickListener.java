/*
 * Dispatches a top-row press of the TV server list by its kind, either to the list screen itself
 * or to another TV screen.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.belvetec.ang.tv.TvMainActivity;
import com.belvetec.ang.tv.TvServerListActivity;
import com.belvetec.ang.tv.TvUpdateActivity;

/**
 * The top-row buttons of the TV server list: 0 back, 1 refresh from the account, 2 app update,
 * 3 the home screen (account and unlink).
 */
public final class NavClickListener implements View.OnClickListener {
    public final TvServerListActivity activity;
    public final int kind;

    public NavClickListener(TvServerListActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                activity.finish();
                return;
            case 1:
                // Refresh only calls the list screen's own method and does not leave the screen.
                activity.showUpdatingPlaceholders();
                return;
            case 2:
                activity.startActivity(new Intent(activity, TvUpdateActivity.class));
                return;
            default:
                Intent intent = new Intent(activity, TvMainActivity.class);
                // With CLEAR_TOP and SINGLE_TOP, an existing home screen comes back and the
                // screens above it close, so no second copy is stacked. The list then finishes
                // itself as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
                activity.finish();
        }
    }
}
