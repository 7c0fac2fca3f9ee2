package unnamed

/**
 * A server as NetTuner ranks it: [id] its guid, [name] its remarks, [sortValue] its TCP connect
 * time in ms (Long.MAX_VALUE when it does not answer).
 */
class ServerEntry(@JvmField val id: String, @JvmField val name: String?, @JvmField val sortValue: Long)
