/*
 * Forwards a view click to a static handler on FastConnectOnboardingActivity, chosen by the action
 * id given at construction.
 */
package unnamed;

import android.view.View;

import com.belvetec.ang.cabinet.FastConnectOnboardingActivity;

public final class OnboardingClickHandler implements View.OnClickListener {
    public final int actionId;
    public final FastConnectOnboardingActivity activity;

    public OnboardingClickHandler(FastConnectOnboardingActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        int actionId = this.actionId;
        FastConnectOnboardingActivity activity = this.activity;
        // Only 0 selects the primary button handler; any other value, negatives included, goes to
        // the secondary one.
        if (actionId == 0) {
            FastConnectOnboardingActivity.onPrimaryButtonClick(activity, v);
        } else {
            FastConnectOnboardingActivity.onSecondaryButtonClick(activity, v);
        }
    }
}
