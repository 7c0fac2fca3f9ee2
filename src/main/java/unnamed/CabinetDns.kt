package unnamed

import java.net.InetAddress
import okhttp3.Dns

/**
 * Resolves the cabinet hosts for CabinetApi's client through the system resolver, which also
 * takes IP literals.
 */
object CabinetDns : Dns {
    override fun lookup(hostname: String): List<InetAddress> = Dns.SYSTEM.lookup(hostname)
}
