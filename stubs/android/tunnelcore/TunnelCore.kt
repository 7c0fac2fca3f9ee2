package tunnelcore

import android.os.ParcelFileDescriptor
import java.io.DataInputStream
import java.io.IOException
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Collections
import kotlin.concurrent.thread
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stands for the tunnel core, the device-level program (native proxy core with its tun2socks)
 * that the app drives and does not build. Like the core it takes the JSON config the app builds:
 * it opens the SOCKS5 inbound `inbounds[0].port` on 127.0.0.1 and passes each CONNECT through the
 * node `outbounds[0].settings.vnext[0]`: when the node does not answer a TCP connect, the CONNECT
 * fails (network unreachable). Unlike the core it never goes outward: the node and the targets
 * must be addresses of this machine (loopback); any other address fails as host unreachable.
 * A name that a `routing` rule sends to a `blackhole` outbound (`domain:` entries, subdomains
 * included) is refused (not allowed by the ruleset).
 * Names other than localhost are looked up only when a hosts file is set (`jdk.net.hosts.file`),
 * never by DNS.
 * The VPN interface handed to [startTun] is only held open: the stand-in reads no packets from it.
 */
class TunnelCore(private val config: String) {
    private var server: ServerSocket? = null
    private var tun: ParcelFileDescriptor? = null
    private var acceptor: Thread? = null
    private val sockets = Collections.synchronizedSet(HashSet<Socket>())
    private var blocked = emptySet<String>()

    val isRunning: Boolean
        get() = server?.isClosed == false

    /** Opens the SOCKS inbound; throws when the config is unreadable or the port is taken. */
    @Synchronized
    fun start() {
        if (isRunning) return
        val json = JSONObject(config)
        val port = json.getJSONArray("inbounds").getJSONObject(0).getInt("port")
        val node = json.getJSONArray("outbounds").getJSONObject(0)
            .getJSONObject("settings").getJSONArray("vnext").getJSONObject(0)
        val nodeHost = node.getString("address")
        val nodePort = node.getInt("port")
        val outbounds = json.getJSONArray("outbounds")
        val holes = (0 until outbounds.length()).map { outbounds.getJSONObject(it) }
            .filter { it.optString("protocol") == "blackhole" }.map { it.optString("tag") }.toSet()
        val rules = json.optJSONObject("routing")?.optJSONArray("rules") ?: JSONArray()
        blocked = (0 until rules.length()).map { rules.getJSONObject(it) }.filter { it.optString("outboundTag") in holes }
            .flatMap { rule -> rule.optJSONArray("domain")?.let { d -> (0 until d.length()).map { d.getString(it).removePrefix("domain:") } }.orEmpty() }
            .toSet()
        val socket = ServerSocket()
        socket.reuseAddress = true
        socket.bind(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port))
        server = socket
        acceptor = thread(isDaemon = true, name = "core-socks-$port") {
            while (!socket.isClosed) {
                val client = try { socket.accept() } catch (e: IOException) { break }
                sockets.add(client)
                thread(isDaemon = true) { serve(client, nodeHost, nodePort) }
            }
        }
    }

    /** Takes the device's VPN interface (the core's tun2socks would read it into the SOCKS inbound). */
    fun startTun(tun: ParcelFileDescriptor) {
        this.tun = tun
    }

    /** Closes the inbound and every open connection. */
    @Synchronized
    fun stop() {
        try { server?.close() } catch (e: IOException) { }
        // The port is free only once the accepting thread has left accept(): a restart binds it again.
        acceptor?.join(2000)
        acceptor = null
        server = null
        tun = null
        synchronized(sockets) {
            for (s in sockets) try { s.close() } catch (e: IOException) { }
            sockets.clear()
        }
    }

    private fun serve(client: Socket, nodeHost: String, nodePort: Int) {
        val upstream = Socket()
        sockets.add(upstream)
        try {
            val input = DataInputStream(client.getInputStream())
            val out = client.getOutputStream()
            if (input.read() != 5) return
            input.readFully(ByteArray(input.read()))
            out.write(byteArrayOf(5, 0))
            input.read()
            val command = input.read()
            input.read()
            val host = when (input.read()) {
                1 -> InetAddress.getByAddress(ByteArray(4).also { input.readFully(it) }).hostAddress
                3 -> String(ByteArray(input.read()).also { input.readFully(it) }, Charsets.US_ASCII)
                4 -> InetAddress.getByAddress(ByteArray(16).also { input.readFully(it) }).hostAddress
                else -> return reply(out, 8)
            }
            val port = input.readUnsignedShort()
            if (command != 1) return reply(out, 7)
            if (blocked.any { host == it || host.endsWith(".$it") }) return reply(out, 2)
            val nodeAddress = localAddress(nodeHost) ?: return reply(out, 4)
            val target = localAddress(host) ?: return reply(out, 4)
            // A node that does not answer carries nothing: network unreachable.
            try {
                Socket().use { it.connect(InetSocketAddress(nodeAddress, nodePort), 3000) }
            } catch (e: IOException) {
                return reply(out, 3)
            }
            try {
                upstream.connect(InetSocketAddress(target, port), 5000)
            } catch (e: IOException) {
                return reply(out, 5)
            }
            reply(out, 0)
            val down = thread(isDaemon = true) {
                try { upstream.getInputStream().copyTo(out) } catch (e: IOException) { }
                try { client.shutdownOutput() } catch (e: IOException) { }
            }
            try { input.copyTo(upstream.getOutputStream()) } catch (e: IOException) { }
            try { upstream.shutdownOutput() } catch (e: IOException) { }
            down.join()
        } catch (e: IOException) {
        } finally {
            for (s in listOf(client, upstream)) {
                try { s.close() } catch (e: IOException) { }
                sockets.remove(s)
            }
        }
    }

    /** The loopback address [host] stands for, or null (not local, or not known without DNS). */
    private fun localAddress(host: String): InetAddress? {
        val literal = host.matches(Regex("[0-9.]+")) || host.contains(':')
        if (!literal && !host.equals("localhost", true) && System.getProperty("jdk.net.hosts.file") == null) return null
        val address = try { InetAddress.getAllByName(host).firstOrNull() } catch (e: IOException) { null }
        return address?.takeIf { it.isLoopbackAddress }
    }

    private fun reply(out: OutputStream, code: Int) {
        out.write(byteArrayOf(5, code.toByte(), 0, 1, 0, 0, 0, 0, 0, 0))
        out.flush()
    }
}
