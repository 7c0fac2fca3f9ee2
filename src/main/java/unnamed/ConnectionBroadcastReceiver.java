package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvetec.ang.tv.TvMainActivity;

/**
 * One receiver class for three uses chosen by variant: reconnect trigger, status notifier, or TV
 * connection state.
 */
public final class ConnectionBroadcastReceiver extends BroadcastReceiver {
    public final int variant;
    public final Object payload;

    public ConnectionBroadcastReceiver(int i, Object obj) {
        super();
        this.variant = i;
        this.payload = obj;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Integer num;
        int i = this.variant;
        Object obj = this.payload;
        switch (i) {
            case 0:
                ((ReconnectHandler) obj).onStateChanged();
                return;
            case 1:
                StatusNotifier statusNotifier = (StatusNotifier) obj;
                // Both arguments are null-checked before use.
                context.getClass();
                intent.getClass();
                // The notifier's source selects which broadcasts it understands: 0 charging, 1
                // battery level, others storage.
                switch (statusNotifier.source) {
                    case 0:
                        String action = intent.getAction();
                        if (action != null) {
                            Logger logger = Logger.getInstance();
                            String tag = ChargingStateTracker.TAG;
                            logger.getClass();
                            switch (action) {
                                case "android.intent.action.ACTION_POWER_CONNECTED":
                                    statusNotifier.publish(Boolean.TRUE);
                                    return;
                                // Both the power-cable and the charging broadcasts publish true;
                                // their opposites publish false.
                                case "android.os.action.CHARGING":
                                    statusNotifier.publish(Boolean.TRUE);
                                    return;
                                case "android.intent.action.ACTION_POWER_DISCONNECTED":
                                    statusNotifier.publish(Boolean.FALSE);
                                    return;
                                case "android.os.action.DISCHARGING":
                                    statusNotifier.publish(Boolean.FALSE);
                                    return;
                                default:
                                    return;
                            }
                        }
                        return;
                    case 1:
                        if (intent.getAction() != null) {
                            Logger logger2 = Logger.getInstance();
                            String tag2 = BatteryLevelTracker.TAG;
                            intent.getAction();
                            logger2.getClass();
                            String action2 = intent.getAction();
                            if (action2 != null) {
                                int hashCode = action2.hashCode();
                                // Hash is compared first and equals() then confirms, so a
                                // colliding action string is ignored.
                                if (hashCode == -1980154005) {
                                    if (action2.equals("android.intent.action.BATTERY_OKAY")) {
                                        statusNotifier.publish(Boolean.TRUE);
                                        return;
                                    }
                                    return;
                                } else if (hashCode == 490310653 && action2.equals("android.intent.action.BATTERY_LOW")) {
                                    statusNotifier.publish(Boolean.FALSE);
                                    return;
                                } else {
                                    return;
                                }
                            }
                            return;
                        }
                        return;
                    default:
                        // Low storage publishes false and storage-ok publishes true, the reverse
                        // order of the battery branch.
                        if (intent.getAction() != null) {
                            Logger logger3 = Logger.getInstance();
                            int storageState = StorageStateTracker.state;
                            intent.getAction();
                            logger3.getClass();
                            String action3 = intent.getAction();
                            if (action3 != null) {
                                int hashCode2 = action3.hashCode();
                                if (hashCode2 == -1181163412) {
                                    if (action3.equals("android.intent.action.DEVICE_STORAGE_LOW")) {
                                        statusNotifier.publish(Boolean.FALSE);
                                        return;
                                    }
                                    return;
                                } else if (hashCode2 == -730838620 && action3.equals("android.intent.action.DEVICE_STORAGE_OK")) {
                                    statusNotifier.publish(Boolean.TRUE);
                                    return;
                                } else {
                                    return;
                                }
                            }
                            return;
                        }
                        return;
                }
            default:
                TvMainActivity tvMainActivity = (TvMainActivity) obj;
                // A null intent leaves the code null, which matches none of the cases and changes
                // nothing.
                if (intent != null) {
                    num = Integer.valueOf(intent.getIntExtra("key", 0));
                } else {
                    num = null;
                }
                // Codes 11 and 31 mean connected; 32 and 41 always mean off.
                if ((num == null || num.intValue() != 11) && (num == null || num.intValue() != 31)) {
                    ConnectionState connectionState = ConnectionState.OFF;
                    if ((num != null && num.intValue() == 32) || (num != null && num.intValue() == 41)) {
                        int i4 = TvMainActivity.initialFlag;
                        tvMainActivity.setConnectionState(connectionState);
                        return;
                    } else if (num != null && num.intValue() == 12 && tvMainActivity.connectionState != ConnectionState.CONNECTING) {
                        tvMainActivity.setConnectionState(connectionState);
                        return;
                    } else {
                        return;
                    }
                }
                int i5 = TvMainActivity.initialFlag;
                tvMainActivity.setConnectionState(ConnectionState.ON);
                return;
        }
    }
}
