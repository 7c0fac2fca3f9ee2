package unnamed

/** Whether the tunnel on the local SOCKS [port] carries a round trip (see [SocksProbeCoroutine]). */
suspend fun socksProbe(port: Int): Boolean = SocksProbeCoroutine(port).probe()
