package unnamed;

import android.view.View;

import com.belvetec.ang.cabinet.FastConnectPerAppActivity;
import com.belvetec.ang.cabinet.FcToggle;

/**
 * Variant 0 delegates the click to the per-app list holder; any other variant flips the toggle's
 * checked state.
 */
public final class FcToggleClickListener implements View.OnClickListener {
    public final int variant;
    public final FcToggle toggle;

    public FcToggleClickListener(FcToggle fcToggle, int i) {
        this.variant = i;
        this.toggle = fcToggle;
    }

    @Override
    public final void onClick(View view) {
        int i = this.variant;
        FcToggle fcToggle = this.toggle;
        switch (i) {
            case 0:
                FastConnectPerAppActivity.onToggleClick(fcToggle, view);
                return;
            default:
                int i2 = FcToggle.DEFAULT_FLAGS;
                // Inverts the current value, so two clicks return the toggle to where it started.
                fcToggle.setChecked(!fcToggle.checked);
                return;
        }
    }
}
