/*
 * Connectivity callback that keeps a shared set of network handles in step with system events and
 * notifies the failover manager after each event. Available and capability events pass the network
 * to addNonVpnNetwork. Losing a tracked network also sets a static flag on FailoverManager. Every
 * event ends with onNetworkChanged.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.Set;

public final class NetworkCallbackHandler extends ConnectivityManager.NetworkCallback {
    public final FailoverManager manager;
    public final Set networks;
    public final ConnectivityManager connectivityManager;

    public NetworkCallbackHandler(FailoverManager failoverManager, Set set, ConnectivityManager connectivityManager) {
        this.manager = failoverManager;
        this.networks = set;
        this.connectivityManager = connectivityManager;
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onAvailable(Network network) {
        // onAvailable has no capabilities at hand, so null is passed in their place.
        FailoverManager.addNonVpnNetwork(this.networks, this.connectivityManager, network, null);
        FailoverManager.onNetworkChanged(this.manager, this.connectivityManager);
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        FailoverManager.addNonVpnNetwork(this.networks, this.connectivityManager, network, networkCapabilities);
        FailoverManager.onNetworkChanged(this.manager, this.connectivityManager);
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onLost(Network network) {
        // The set holds handles as Long values, so removal uses getNetworkHandle. The flag is set
        // only when the lost network was actually in the set.
        if (this.networks.remove(Long.valueOf(network.getNetworkHandle()))) {
            FailoverManager.afterConnectivityLoss = true;
        }
        FailoverManager.onNetworkChanged(this.manager, this.connectivityManager);
    }
}
