/*
 * Dispatches clicks to one of three static handlers on the wheel activity, chosen by the variant
 * number fixed at construction, so a single listener class can serve several views.
 */
package com.belvetec.ang.cabinet;

import android.view.View;

public final class WheelClickListener implements View.OnClickListener {
    public final int variant;
    public final FastConnectWheelActivity activity;

    public WheelClickListener(FastConnectWheelActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Variant 0 calls spinIfIdle, 1 calls spinIfCanSpin, and any other value calls
        // openHistory. Each handler receives the activity and the clicked view.
        switch (this.variant) {
            case 0:
                FastConnectWheelActivity.spinIfIdle(this.activity, view);
                return;
            case 1:
                FastConnectWheelActivity.spinIfCanSpin(this.activity, view);
                return;
            default:
                FastConnectWheelActivity.openHistory(this.activity, view);
                return;
        }
    }
}
