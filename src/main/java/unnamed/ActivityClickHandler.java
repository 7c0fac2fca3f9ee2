/*
 * Routes a view click to one of three static handlers on a FastConnectDevicesActivity, chosen by
 * the integer given at construction, so one listener class serves several buttons.
 */
package unnamed;

import android.view.View;

import com.belvetec.ang.cabinet.FastConnectDevicesActivity;

public final class ActivityClickHandler implements View.OnClickListener {
    public final int actionId;
    public final FastConnectDevicesActivity activity;

    public ActivityClickHandler(FastConnectDevicesActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        int i = this.actionId;
        FastConnectDevicesActivity activity = this.activity;
        // 0 selects the pair handler and 1 the back handler; every other value, negatives
        // included, falls to the buy-slot handler.
        if (i == 0) {
            FastConnectDevicesActivity.addPairCtaClick(activity, v);
        } else if (i != 1) {
            FastConnectDevicesActivity.addBuySlotCtaClick(activity, v);
        } else {
            FastConnectDevicesActivity.onCreateBackClick(activity, v);
        }
    }
}
