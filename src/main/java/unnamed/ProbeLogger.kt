package unnamed

import android.util.Log

/** The log of the login tunnel's probes, under the same tag as BootstrapVpn's. */
object ProbeLogger {
    fun log(message: String) {
        Log.i("FC_Bootstrap", message)
    }
}
