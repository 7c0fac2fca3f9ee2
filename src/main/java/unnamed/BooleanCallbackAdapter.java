/*
 * Turns a Boolean-argument callback into a call to one of three static switch handlers. The mode
 * given at construction picks the handler, which receives the wrapped result callback and the
 * unboxed flag; its return value is passed back.
 */
package unnamed;

import com.belvetec.ang.cabinet.FastConnectNotificationsActivity;
import com.belvetec.ang.cabinet.FastConnectSettingsActivity;

import kotlin.jvm.functions.Function1;

public final class BooleanCallbackAdapter implements Function1 {

    public final int mode;

    public final Function1 callback;

    public BooleanCallbackAdapter(Function1 resultCallback, int mode) {
        this.mode = mode;
        this.callback = resultCallback;
    }

    @Override
    public final Object invoke(Object value) {
        int mode = this.mode;
        // A null or non-Boolean argument throws here, before any handler runs.
        boolean checked = ((Boolean) value).booleanValue();
        Function1 resultCallback = this.callback;
        // Modes 0 and 1 go to the notifications screen handlers; any other value goes to the
        // settings handler.
        switch (mode) {
            case 0:
                return FastConnectNotificationsActivity.onSwitchChanged(resultCallback, checked);
            case 1:
                return FastConnectNotificationsActivity.onAlertSwitchChanged(resultCallback, checked);
            default:
                return FastConnectSettingsActivity.onSettingSwitchChanged(resultCallback, checked);
        }
    }
}
