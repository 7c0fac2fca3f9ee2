/*
 * Click listener for FastConnectExpiredActivity. kind is fixed at construction and routes each
 * click to one of four static handlers: 0 goes home, 1 opens top-up, 2 opens promo, and any other
 * value opens support.
 */
package unnamed;

import android.view.View;

import com.belvetec.ang.cabinet.FastConnectExpiredActivity;

public final class FastConnectExpiredClickListener implements View.OnClickListener {
    public final int kind;
    public final FastConnectExpiredActivity activity;

    public FastConnectExpiredClickListener(FastConnectExpiredActivity fastConnectExpiredActivity, int i) {
        this.kind = i;
        this.activity = fastConnectExpiredActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        FastConnectExpiredActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                FastConnectExpiredActivity.goHome(activity, view);
                break;
            case 1:
                FastConnectExpiredActivity.openTopup(activity, view);
                break;
            case 2:
                FastConnectExpiredActivity.openPromo(activity, view);
                break;
            // Kinds outside 0 to 2 are not rejected; they all open support.
            default:
                FastConnectExpiredActivity.openSupport(activity, view);
                break;
        }
    }
}
