package com.belvetec.ang.dto

/** A subscription: its id (the subid of its servers) and the URL its share links come from. */
data class SubscriptionCache(val guid: String, val url: String)
