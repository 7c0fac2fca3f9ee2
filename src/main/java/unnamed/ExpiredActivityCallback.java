/*
 * Function callback over a Pair for FastConnectExpiredActivity. Variant 0 hands the pair to
 * groupDevices and any other variant hands it to minGroupPrice; the callback returns whatever that
 * static method returns.
 */
package unnamed;

import com.belvetec.ang.cabinet.FastConnectExpiredActivity;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

public final class ExpiredActivityCallback implements Function1 {
    public final int variant;
    public final FastConnectExpiredActivity activity;

    public ExpiredActivityCallback(FastConnectExpiredActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object value) {
        int variant = this.variant;
        FastConnectExpiredActivity activity = this.activity;
        // The cast throws ClassCastException if the value passed in is not a Pair.
        Pair pair = (Pair) value;
        switch (variant) {
            case 0:
                return FastConnectExpiredActivity.groupDevices(activity, pair);
            default:
                return FastConnectExpiredActivity.minGroupPrice(activity, pair);
        }
    }
}
