package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * The buttons of a TV confirmation dialog: 0 cancels, 1 confirms. Confirming hands the opening
 * intent back as the result, so the caller reads which dialog ("kind") was confirmed.
 */
public final class ClickHandler implements View.OnClickListener {
    public final Activity activity;
    public final int action;

    public ClickHandler(Activity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        if (action == 1) {
            activity.setResult(Activity.RESULT_OK, activity.getIntent());
        } else {
            activity.setResult(Activity.RESULT_CANCELED);
        }
        activity.finish();
    }
}
