package unnamed

/** One server's ping (ConfigTaskLambda kind 6): its guid, its name and the latency in ms. */
data class PingResult(val guid: String, val remarks: String?, val ms: Int)
