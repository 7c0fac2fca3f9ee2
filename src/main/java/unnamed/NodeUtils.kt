package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.belvetec.ang.dto.ProfileItem

/** How failover sees nodes and the device's network. */
object NodeUtils {

    /** Whether the device is online over a mobile network only: no Wi-Fi or Ethernet (the VPN aside). */
    fun isCellular(context: Context?): Boolean {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return try {
            val networks = cm.allNetworks.mapNotNull { cm.getNetworkCapabilities(it) }.filter {
                !it.hasTransport(NetworkCapabilities.TRANSPORT_VPN) &&
                    it.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            }
            networks.none {
                it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            } && networks.any { it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) }
        } catch (_: Throwable) { false }
    }

    /** A paid backup node by its name: "БС" or "BS" in it. */
    fun isBackupRemarks(remarks: String?): Boolean =
        remarks != null && (remarks.contains("БС") || remarks.contains("BS"))

    /** The backup node to take first: a German one among the backup nodes. */
    fun isPreferredBackup(item: ProfileItem?): Boolean {
        val remarks = item?.remarks ?: return false
        return isBackupRemarks(remarks) &&
            (remarks.contains("герман", ignoreCase = true) || remarks.contains("german", ignoreCase = true))
    }

    /** Whether the node may be used on this device: it has an address, and on a TV the remote config does not keep it off TVs. */
    fun isUsableOnDevice(context: Context?, item: ProfileItem?): Boolean {
        val host = item?.server
        if (host.isNullOrBlank()) return false
        val tv = try {
            context?.packageManager?.hasSystemFeature("android.software.leanback") == true
        } catch (_: Throwable) { false }
        return !tv || NodeCatalog.find(host)?.onTv != false
    }
}
