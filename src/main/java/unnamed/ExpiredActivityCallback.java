package unnamed;

import com.belvetec.ang.cabinet.FastConnectExpiredActivity;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

/**
 * Forwards the pair to one of two static helpers on the activity; variant 0 selects groupDevices,
 * any other value minGroupPrice.
 */
public final class ExpiredActivityCallback implements Function1 {
    public final int variant;
    public final FastConnectExpiredActivity activity;

    public ExpiredActivityCallback(FastConnectExpiredActivity expiredActivity, int i) {
        this.variant = i;
        this.activity = expiredActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.variant;
        FastConnectExpiredActivity expiredActivity = this.activity;
        Pair minGroupPrice = (Pair) obj;
        switch (i) {
            case 0:
                return FastConnectExpiredActivity.groupDevices(expiredActivity, minGroupPrice);
            default:
                return FastConnectExpiredActivity.minGroupPrice(expiredActivity, minGroupPrice);
        }
    }
}
