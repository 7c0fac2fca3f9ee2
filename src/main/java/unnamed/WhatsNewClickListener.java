package unnamed;

import android.view.View;

import com.belvetec.ang.R;
import com.belvetec.ang.cabinet.FastConnectWhatsNewActivity;

/**
 * Buttons of the "what's new" screen. Mode 0 serves Back and Update and tells them apart by the
 * view: Update opens the update screen, Back closes; mode 1 (Close) closes.
 */
public final class WhatsNewClickListener implements View.OnClickListener {
    public final FastConnectWhatsNewActivity activity;
    public final int mode;

    public WhatsNewClickListener(FastConnectWhatsNewActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        if (mode == 0 && view.getId() == R.id.wnBtnUpdate) {
            FastConnectWhatsNewActivity.handleUpdate(activity, view);
        } else {
            FastConnectWhatsNewActivity.handleClose(activity, view);
        }
    }
}
