/*
 * Routes a click with a captured flag to one of three activity handlers, chosen by kind. Kind 0
 * goes to the device-limit activity, kind 1 to the limited-network activity, and any other value
 * to the success activity. The activity is stored as the common base type and cast to the class
 * the kind expects. A mismatched pair therefore fails with ClassCastException on click.
 */
package unnamed;

import android.view.View;

import com.belvetec.ang.cabinet.FastConnectDeviceLimitActivity;
import com.belvetec.ang.cabinet.FastConnectLimitedNetActivity;
import com.belvetec.ang.cabinet.FastConnectSuccessActivity;
import com.belvetec.ang.cabinet.FontScaleBaseActivity;

public final class ResultClickListener implements View.OnClickListener {
    public final int kind;
    public final boolean enabled;
    public final FontScaleBaseActivity activity;

    public ResultClickListener(boolean enabled, FontScaleBaseActivity activity, int kind) {
        this.kind = kind;
        this.enabled = enabled;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                FastConnectDeviceLimitActivity.buySlotOrOpenDevices(this.enabled, (FastConnectDeviceLimitActivity) this.activity, view);
                break;
            case 1:
                FastConnectLimitedNetActivity.onButtonClick(this.enabled, (FastConnectLimitedNetActivity) this.activity, view);
                break;
            // Any kind other than 0 or 1, such as 2, lands here.
            default:
                FastConnectSuccessActivity.onButtonClick(this.enabled, (FastConnectSuccessActivity) this.activity, view);
                break;
        }
    }
}
