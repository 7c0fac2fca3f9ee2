/*
 * Click listener bound to one FcToggle. Variant 0 forwards the toggle and the clicked view to
 * FastConnectPerAppActivity.onToggleClick.
 */
package unnamed;

import android.view.View;

import com.belvetec.ang.cabinet.FastConnectPerAppActivity;
import com.belvetec.ang.cabinet.FcToggle;

public final class FcToggleClickListener implements View.OnClickListener {
    public final int variant;
    public final FcToggle toggle;

    public FcToggleClickListener(FcToggle toggle, int variant) {
        this.variant = variant;
        this.toggle = toggle;
    }

    @Override
    public final void onClick(View view) {
        int variant = this.variant;
        FcToggle toggle = this.toggle;
        switch (variant) {
            case 0:
                FastConnectPerAppActivity.onToggleClick(toggle, view);
                return;
            default:
                // Any other variant flips the toggle in place by setting checked to the opposite
                // of its current value.
                toggle.setChecked(!toggle.checked);
                return;
        }
    }
}
