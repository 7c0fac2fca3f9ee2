/*
 * Click listener for FastConnectPerAppActivity. kind is fixed at construction and sends each click
 * to one of three static handlers: 0 is back, 1 is exclude, and any other value is reset.
 */
package unnamed;

import android.view.View;

import com.belvetec.ang.cabinet.FastConnectPerAppActivity;

public final class FastConnectPerAppClickListener implements View.OnClickListener {
    public final int kind;
    public final FastConnectPerAppActivity activity;

    public FastConnectPerAppClickListener(FastConnectPerAppActivity fastConnectPerAppActivity, int i) {
        this.kind = i;
        this.activity = fastConnectPerAppActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        FastConnectPerAppActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                FastConnectPerAppActivity.onBackClick(activity, view);
                break;
            case 1:
                FastConnectPerAppActivity.onExcludeClick(activity, view);
                break;
            // Any kind other than 0 or 1 resets, so out-of-range values are not rejected.
            default:
                FastConnectPerAppActivity.onResetClick(activity, view);
                break;
        }
    }
}
