package unnamed

/** A node the remote config knows: whether it is a paid backup ("БС") node and whether TVs may use it. */
class NodeInfo(val host: String, val isPaid: Boolean, val onTv: Boolean)

/** The nodes listed in the remote config (ConfigStore, "nodes": [{"host", "paid", "tv"}]). */
object NodeCatalog {

    /** The entry of the node at [host], null when the config has none. */
    fun find(host: String?): NodeInfo? {
        if (host.isNullOrBlank()) return null
        val nodes = ConfigStore.config().optJSONArray("nodes") ?: return null
        for (i in 0 until nodes.length()) {
            val node = nodes.optJSONObject(i) ?: continue
            if (node.optString("host").equals(host, ignoreCase = true)) {
                return NodeInfo(node.optString("host"), node.optBoolean("paid"), node.optBoolean("tv", true))
            }
        }
        return null
    }
}
