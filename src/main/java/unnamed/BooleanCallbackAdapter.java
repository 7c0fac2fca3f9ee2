package unnamed;

import com.belvetec.ang.cabinet.FastConnectNotificationsActivity;
import com.belvetec.ang.cabinet.FastConnectSettingsActivity;

import kotlin.jvm.functions.Function1;

/**
 * Unboxes the result to a boolean and routes it by mode; the input must be a non-null Boolean.
 */
public final class BooleanCallbackAdapter implements Function1 {

    public final int mode;

    public final Function1 callback;

    public BooleanCallbackAdapter(Function1 resultCallback, int i) {
        this.mode = i;
        this.callback = resultCallback;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.mode;
        boolean booleanValue = ((Boolean) obj).booleanValue();
        Function1 resultCallback = this.callback;
        // 0 and 1 go to the notification switches, anything else to the setting switch.
        switch (i) {
            case 0:
                return FastConnectNotificationsActivity.onSwitchChanged(resultCallback, booleanValue);
            case 1:
                return FastConnectNotificationsActivity.onAlertSwitchChanged(resultCallback, booleanValue);
            default:
                return FastConnectSettingsActivity.onSettingSwitchChanged(resultCallback, booleanValue);
        }
    }
}
