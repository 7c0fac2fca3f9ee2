package com.belvetec.ang.fmt

import android.net.Uri

object FmtBase {

    /** One share-link query parameter, `key=value` with the value percent-encoded. */
    @JvmStatic
    fun formatPair(pair: Pair<*, *>): String = "${pair.first}=${Uri.encode(pair.second?.toString().orEmpty())}"
}
