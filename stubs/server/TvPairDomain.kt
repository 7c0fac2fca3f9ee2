// Stands for the TV side of the cabinet server's pairing (/api/cabinet/auth/pair/tv/...): a TV that is
// not signed in opens a session (shown as a QR), a signed-in phone approves it (the approval route is
// the devices domain's, which calls StubState.approveTvSession), and the TV's poll then gets a
// session of that account, once.
package stubs.server

/** A TV's pairing session; [accountId] is set when a phone approves it. */
class TvSession(val id: String, val expiresAt: Long, val deviceModel: String, val deviceName: String, var accountId: Int? = null)

/** Stands for the phone approving TV session [sessionId] for [acc]: 404 unknown, 410 expired. */
fun StubState.approveTvSession(sessionId: String, acc: Account): TvSession {
    val s = tvSessions[sessionId] ?: throw HttpError(404, "Session not found")
    if (s.expiresAt <= now()) throw HttpError(410, "Session expired")
    s.accountId = acc.id
    return s
}

object TvPairDomain : Domain {
    const val SESSION_TTL = 10 * 60L

    override fun register(r: Router) {
        // Asked before sign-in, so without a token.
        r.post("$API/auth/pair/tv/create") { c ->
            val s = TvSession(b64(java.util.UUID.randomUUID().toString().toByteArray()).take(22), now() + SESSION_TTL,
                c.optString("device_model") ?: "", c.optString("device_name") ?: "")
            c.state.tvSessions[s.id] = s
            mapOf("session_id" to s.id, "expires_in" to SESSION_TTL)
        }

        // "pending" until a phone approves, then the session once (the pairing is then used up);
        // 410 after it expired, 404 for an unknown one.
        r.post("$API/auth/pair/tv/poll") { c ->
            val s = c.state.tvSessions[c.string("session_id")] ?: throw HttpError(404, "Session not found")
            val acc = s.accountId?.let { c.state.account(it) }
            when {
                s.expiresAt <= now() -> { c.state.tvSessions.remove(s.id); throw HttpError(410, "Session expired") }
                acc == null -> mapOf("status" to "pending")
                else -> { c.state.tvSessions.remove(s.id); c.state.session(acc) + ("status" to "approved") }
            }
        }
    }
}
