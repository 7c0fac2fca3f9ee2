/*
 * Function0 that returns one of six values from the permissions activity, chosen by an index fixed
 * at construction. Indices 0 to 3 return the results of the VPN, notification, battery and install
 * request helpers. Index 4 returns the accent colour and any other index returns the green colour,
 * both boxed as Integer.
 */
package unnamed;

import com.belvetec.ang.cabinet.FastConnectPermsActivity;

import kotlin.jvm.functions.Function0;

public final class FastConnectPermsSupplier implements Function0 {
    public final int index;
    public final FastConnectPermsActivity activity;

    public FastConnectPermsSupplier(FastConnectPermsActivity fastConnectPermsActivity, int i) {
        this.index = i;
        this.activity = fastConnectPermsActivity;
    }

    @Override
    public final Object invoke() {
        int i = this.index;
        FastConnectPermsActivity fastConnectPermsActivity = this.activity;
        // Any value outside 0 to 4, negatives included, falls to the default and yields the green
        // colour.
        switch (i) {
            case 0:
                return FastConnectPermsActivity.requestVpnAction(fastConnectPermsActivity);
            case 1:
                return FastConnectPermsActivity.requestNotifAction(fastConnectPermsActivity);
            case 2:
                return FastConnectPermsActivity.requestBatteryAction(fastConnectPermsActivity);
            case 3:
                return FastConnectPermsActivity.requestInstallAction(fastConnectPermsActivity);
            case 4:
                return Integer.valueOf(FastConnectPermsActivity.accentColorOf(fastConnectPermsActivity));
            default:
                return Integer.valueOf(FastConnectPermsActivity.greenColorOf(fastConnectPermsActivity));
        }
    }
}
