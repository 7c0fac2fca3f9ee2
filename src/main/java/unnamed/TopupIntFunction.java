/*
 * Adapts an Integer argument to one of two int callbacks on a FastConnectTopupActivity and boxes
 * the int that the callback returns.
 */
package unnamed;

import com.belvetec.ang.cabinet.FastConnectTopupActivity;

import kotlin.jvm.functions.Function1;

public final class TopupIntFunction implements Function1 {
    public final int kind;
    public final FastConnectTopupActivity activity;

    public TopupIntFunction(FastConnectTopupActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object value) {
        int intValue = ((Integer) value).intValue();
        FastConnectTopupActivity activity = this.activity;
        // Kind 0 picks the preset handler and any other kind the step handler. A null or
        // non-Integer argument fails at the unboxing cast above.
        if (this.kind == 0) {
            return Integer.valueOf(FastConnectTopupActivity.onPresetClick(activity, intValue));
        }
        return Integer.valueOf(FastConnectTopupActivity.onStepClick(activity, intValue));
    }
}
