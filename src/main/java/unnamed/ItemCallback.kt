package unnamed

import com.belvetec.ang.cabinet.FastConnectServersActivity

/** What a row of the server list does with its server when tapped. */
fun interface ItemCallback {
    fun onItemClick(item: FastConnectServersActivity.ServerItem)
}
