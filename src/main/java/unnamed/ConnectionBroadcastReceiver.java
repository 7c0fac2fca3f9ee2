package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvetec.ang.tv.TvMainActivity;
import com.belvetec.ang.tv.TvMainActivity.ConnectionState;

/**
 * Receiver of the VPN service's state broadcasts for the TV main screen; variant is kept from
 * the shared receiver class.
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
