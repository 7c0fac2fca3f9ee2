// Stands for the cabinet server's subscription delivery: the connection link of the signed-in user
// (/api/cabinet/subscription/connection-link) and the subscription URL it names
// (https://sub.vpn-service.example/sub/<token>): base64 of the share links of the nodes of StubNodes,
// or of one placeholder link while the account has no active subscription, as a panel hands out for
// an expired key.
package stubs.server

import java.security.MessageDigest
import java.util.Base64

object ConnectionDomain : Domain {
    private const val PLACEHOLDER =
        "vless://00000000-0000-0000-0000-000000000000@0.0.0.0:1?encryption=none&type=tcp#%D0%9F%D0%BE%D0%B4%D0%BF%D0%B8%D1%81%D0%BA%D0%B0%20%D0%B8%D1%81%D1%82%D0%B5%D0%BA%D0%BB%D0%B0"

    /** The account's subscription token: fixed per account, not guessable from its id alone. */
    private fun token(acc: Account): String =
        b64(MessageDigest.getInstance("SHA-256").digest("sub:${acc.id}:${acc.createdAt}".toByteArray())).take(22)

    override fun register(r: Router) {
        r.get("$API/subscription/connection-link") { c ->
            val acc = c.account()
            mapOf("subscription_url" to "https://sub.vpn-service.example/sub/${token(acc)}", "hwid" to c.query["hwid"])
        }

        r.get("/sub/{token}") { c ->
            val acc = c.state.accounts.find { token(it) == c.params["token"] } ?: throw HttpError(404, "Not Found")
            val active = (acc.subscription?.remainingDays() ?: 0) > 0
            val links = if (active) StubNodes.links(acc.id) else listOf(PLACEHOLDER)
            Reply(200, Base64.getEncoder().encodeToString(links.joinToString("\n").toByteArray()), "text/plain; charset=utf-8")
        }
    }
}
