package unnamed

/** A server that answered, with its TCP connect time in ms. */
data class ServerResult(val guid: String, val ping: Long)
