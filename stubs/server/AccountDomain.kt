// Stands for the cabinet server's account summary: the balance (/api/cabinet/balance) and the
// subscription (/api/cabinet/subscription/info) of the signed-in user.
package stubs.server

object AccountDomain : Domain {
    override fun register(r: Router) {
        r.get("$API/balance") { c ->
            val acc = c.account()
            mapOf("balance_kopeks" to acc.balanceKopeks, "balance_rubles" to acc.balanceKopeks / 100.0)
        }

        r.get("$API/subscription/info") { c ->
            val acc = c.account()
            val sub = acc.subscription
            mapOf(
                "has_subscription" to (sub != null), "subscription" to sub?.let { c.state.subscription(it) },
                "autopay_enabled" to (sub?.autopayEnabled ?: false), "device_limit" to (sub?.deviceLimit ?: 0),
            )
        }
    }
}
