package unnamed;

import com.belvetec.ang.cabinet.FastConnectExpiredActivity;

import kotlin.jvm.functions.Function0;

/**
 * One action type for several screen factories; index selects which one runs.
 */
public final class ExpiredScreenAction implements Function0 {
    public final FastConnectExpiredActivity activity;
    public final int index;

    public ExpiredScreenAction(FastConnectExpiredActivity fastConnectExpiredActivity, int i) {
        this.index = i;
        this.activity = fastConnectExpiredActivity;
    }

    @Override
    public final Object invoke() {
        int defaultDns = this.index;
        FastConnectExpiredActivity fastConnectExpiredActivity = this.activity;
        switch (defaultDns) {
            case 0:
                return FastConnectExpiredActivity.selectOrGoHome(fastConnectExpiredActivity);
            case 1:
                return FastConnectExpiredActivity.createRootLayout(fastConnectExpiredActivity);
            // Any index other than 0 or 1 builds the API object.
            default:
                return FastConnectExpiredActivity.createApi(fastConnectExpiredActivity);
        }
    }
}
