// Stands for the VPN nodes that the subscription URL names (seed.json "nodes"): each reachable node
// is a TCP listener on this machine on its port (accept, then close), which is all the app's pings
// and the tunnel core stand-in ask of a node; an unreachable node has no listener, so a connect to it
// is refused at once. Host names point here through stubs/hosts.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URLEncoder
import java.util.UUID
import kotlin.concurrent.thread

object StubNodes {
    class Node(val name: String = "", val host: String = "", val port: Int = 0, val reachable: Boolean = false)

    val nodes: List<Node> by lazy {
        val seed = JsonParser.parseString(File(StubServer.dir, "server/seed.json").readText()).asJsonObject
        seed.getAsJsonArray("nodes").map { Gson().fromJson(it, Node::class.java) }
    }

    /**
     * Opens the listeners of the reachable nodes unless they are open. Like the server they live
     * JVM-wide (Robolectric loads this class once per sandbox), held in the system properties.
     */
    @Synchronized fun open() {
        val props = System.getProperties()
        for (node in nodes.filter { it.reachable }) {
            val key = "stubs.node.${node.port}"
            if ((props[key] as? ServerSocket)?.isClosed == false) continue
            val socket = ServerSocket()
            socket.reuseAddress = true
            socket.bind(InetSocketAddress(InetAddress.getByName("127.0.0.1"), node.port))
            props[key] = socket
            thread(isDaemon = true, name = "stub-node-${node.port}") {
                while (!socket.isClosed) runCatching { socket.accept().close() }
            }
        }
    }

    /** The share links of every node for the user [userId] (plain vless over TCP, no TLS). */
    fun links(userId: Int): List<String> {
        open()
        val id = UUID.nameUUIDFromBytes("user-$userId".toByteArray())
        return nodes.map { n ->
            "vless://$id@${n.host}:${n.port}?encryption=none&security=none&type=tcp#" +
                URLEncoder.encode(n.name, "UTF-8").replace("+", "%20")
        }
    }
}
