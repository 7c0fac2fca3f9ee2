package com.belvetec.ang.dto

/**
 * One server imported from a share link: [remarks] is the link's name, [server] and [serverPort]
 * the node, [id] the user id, [subscriptionId] the subscription it came with ("" for none) and
 * [params] the link's query (type, security, sni, path, …).
 */
data class ProfileItem(
    val remarks: String? = null,
    val server: String? = null,
    val serverPort: String? = null,
    val id: String? = null,
    val subscriptionId: String = "",
    val params: Map<String, String> = emptyMap(),
)
