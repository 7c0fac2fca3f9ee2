// Stands for the cabinet server's pairing part (/api/cabinet/auth/pair/...): a signed-in phone makes a
// six-digit code that another device redeems for a session of the same account, and a TV opens a
// session whose QR a signed-in phone approves while the TV polls. Codes and sessions expire.
package stubs.server

import java.security.SecureRandom

class PairCode(val code: String, val accountId: Int, val expiresAt: Long)

class TvSession(val id: String, val deviceModel: String, val expiresAt: Long, var accountId: Int? = null)

object PairDomain : Domain {
    const val CODE_TTL = 5 * 60L
    private val random = SecureRandom()

    override fun register(r: Router) {
        r.post("$API/auth/pair/create") { c ->
            val acc = c.account()
            c.state.pairCodes.values.removeAll { it.accountId == acc.id || it.expiresAt <= now() }
            var code: String
            do code = "%06d".format(random.nextInt(1_000_000)) while (code in c.state.pairCodes)
            val pc = PairCode(code, acc.id, now() + CODE_TTL).also { c.state.pairCodes[code] = it }
            mapOf("code" to pc.code, "expires_in" to CODE_TTL, "expires_at" to iso(pc.expiresAt))
        }

        // Used once: the device that redeems the code signs in to the account that made it.
        r.post("$API/auth/pair/redeem") { c ->
            val pc = c.state.pairCodes.remove(c.string("code")) ?: throw HttpError(404, "Code not found")
            if (pc.expiresAt <= now()) throw HttpError(410, "Code expired")
            val acc = c.state.account(pc.accountId) ?: throw HttpError(404, "Code not found")
            c.state.session(acc)
        }

        r.post("$API/auth/pair/tv/create") { c ->
            val s = TvSession(b64(ByteArray(12).also { random.nextBytes(it) }), c.optString("device_model") ?: "TV", now() + CODE_TTL)
            c.state.tvSessions[s.id] = s
            mapOf("session_id" to s.id, "expires_in" to CODE_TTL)
        }

        // "pending" until a phone approves, then the session once (the id is used up); 410 once expired.
        r.post("$API/auth/pair/tv/poll") { c ->
            val s = tvSession(c)
            val acc = s.accountId?.let { c.state.account(it) } ?: return@post mapOf("status" to "pending")
            c.state.tvSessions.remove(s.id)
            c.state.session(acc) + ("status" to "approved")
        }

        r.post("$API/auth/pair/tv/approve") { c ->
            val acc = c.account()
            tvSession(c).accountId = acc.id
            mapOf("success" to true)
        }
    }

    private fun tvSession(c: Call): TvSession {
        val s = c.state.tvSessions[c.string("session_id")] ?: throw HttpError(404, "Session not found")
        if (s.expiresAt <= now()) { c.state.tvSessions.remove(s.id); throw HttpError(410, "Session expired") }
        return s
    }
}
