/*
 * Zero-argument callback bound to a FastConnectExpiredActivity, whose stored index chooses which
 * of three static helpers invoke calls and returns the result of.
 */
package unnamed;

import com.belvetec.ang.cabinet.FastConnectExpiredActivity;

import kotlin.jvm.functions.Function0;

public final class ExpiredScreenAction implements Function0 {
    public final FastConnectExpiredActivity activity;
    public final int index;

    public ExpiredScreenAction(FastConnectExpiredActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        int index = this.index;
        FastConnectExpiredActivity activity = this.activity;
        // Only 0 and 1 pick their own helpers; every other index, negatives included, goes to
        // createApi.
        switch (index) {
            case 0:
                return FastConnectExpiredActivity.selectOrGoHome(activity);
            case 1:
                return FastConnectExpiredActivity.createRootLayout(activity);
            default:
                return FastConnectExpiredActivity.createApi(activity);
        }
    }
}
