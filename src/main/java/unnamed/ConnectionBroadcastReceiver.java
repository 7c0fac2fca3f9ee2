/*
 * Broadcast receiver that turns the integer state code in the "key" extra into the TV main
 * screen's connection state. A missing intent or extra gives null or 0. Running, or code 31,
 * switches the state to ON. Start failure and stop success switch it to OFF. Not-running also
 * switches it to OFF, unless a connection is still in progress. Every other code leaves the state
 * as it is.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvetec.ang.AppConfig;
import com.belvetec.ang.tv.TvMainActivity;
import com.belvetec.ang.tv.TvMainActivity.ConnectionState;

/**
 * Receiver of the VPN service's state broadcasts for the TV main screen; variant is kept from
 * the shared receiver class.
 */
public final class ConnectionBroadcastReceiver extends BroadcastReceiver {
    public final int variant;
    public final Object payload;

    public ConnectionBroadcastReceiver(int variant, Object payload) {
        super();
        this.variant = variant;
        this.payload = payload;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Integer code;
        int variant = this.variant;
        Object payload = this.payload;
        switch (variant) {
            default:
                TvMainActivity tvMainActivity = (TvMainActivity) payload;
                if (intent != null) {
                    // getIntExtra returns 0 when the extra is absent, so such an intent lands in
                    // the ignored branch unless 0 matches one of the codes below.
                    code = Integer.valueOf(intent.getIntExtra("key", 0));
                } else {
                    code = null;
                }
                // A null code passes this test as well, so a null intent falls through to the OFF
                // checks, which all fail for null, and nothing changes.
                if ((code == null || code.intValue() != AppConfig.MSG_STATE_RUNNING) && (code == null || code.intValue() != 31)) {
                    ConnectionState connectionState = ConnectionState.OFF;
                    if ((code != null && code.intValue() == AppConfig.MSG_STATE_START_FAILURE) || (code != null && code.intValue() == AppConfig.MSG_STATE_STOP_SUCCESS)) {
                        tvMainActivity.setConnectionState(connectionState);
                        return;
                    } else if (code != null && code.intValue() == AppConfig.MSG_STATE_NOT_RUNNING && tvMainActivity.connectionState != ConnectionState.CONNECTING) {
                        tvMainActivity.setConnectionState(connectionState);
                        return;
                    } else {
                        return;
                    }
                }
                tvMainActivity.setConnectionState(ConnectionState.ON);
                return;
        }
    }
}
