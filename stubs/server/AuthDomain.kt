// Stands for the cabinet server's sign-in part (/api/cabinet/auth/...): e-mail login and registration,
// linking an e-mail to an account, e-mail verification, deep-link login through Telegram's bot (its
// approval is StubState.approveDeepLink, called by tests and examples), token refresh, the current
// user, password change and the bootstrap config. Errors answer {"detail": ...}.
package stubs.server

import java.util.Base64

object AuthDomain : Domain {
    private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

    override fun register(r: Router) {
        r.post("$API/auth/email/login") { c ->
            val acc = c.state.account(c.string("email"))
            // 400, not 401: the app reads a 401 as an expired session and would drop this detail.
            if (acc == null || !acc.checkPassword(c.string("password"))) throw HttpError(400, "Invalid email or password")
            if (acc.blocked) throw HttpError(403, "User is blocked")
            c.state.session(acc)
        }

        r.post("$API/auth/email/register/standalone") { c ->
            val email = email(c)
            val password = password(c, "password")
            if (c.state.account(email) != null) throw HttpError(409, "Email already registered")
            val acc = c.state.addAccount(Account(email = email, firstName = c.optString("first_name"), authType = "email"))
            acc.changePassword(password)
            // An unknown referral code is ignored rather than failing the registration.
            acc.referredBy = c.optString("referral_code")
                ?.let { code -> c.state.accounts.find { it.referralCode.equals(code, ignoreCase = true) && it !== acc }?.id }
            c.state.sendVerification(acc)
            mapOf("success" to true, "message" to "Verification email sent", "email" to email, "requires_verification" to true)
        }

        r.post("$API/auth/email/verify") { c ->
            val acc = c.state.verifyEmail(c.string("token")) ?: throw HttpError(400, "Invalid or expired verification token")
            mapOf("success" to true, "message" to "Email verified", "user" to c.state.user(acc))
        }

        r.post("$API/auth/email/resend") { c ->
            val acc = c.account()
            if (acc.email == null) throw HttpError(400, "No email linked to this account")
            if (acc.emailVerified) throw HttpError(400, "Email already verified")
            c.state.sendVerification(acc)
            mapOf("success" to true, "message" to "Verification email sent")
        }

        // Links an e-mail and password to the signed-in account (a Telegram sign-up has none yet).
        r.post("$API/auth/email/register") { c ->
            val acc = c.account()
            if (acc.email != null) throw HttpError(400, "Email already linked to this account")
            val email = email(c)
            val password = password(c, "password")
            if (c.state.account(email) != null) throw HttpError(409, "Email already registered")
            acc.email = email
            acc.emailVerified = false
            acc.changePassword(password)
            c.state.sendVerification(acc)
            mapOf("success" to true, "message" to "Verification email sent", "email" to email)
        }

        r.post("$API/auth/deeplink/request") { c ->
            val link = c.state.newDeepLink()
            mapOf("token" to link.token, "deep_link" to "https://t.me/example_helper?start=auth_${link.token}",
                "expires_in" to StubState.DEEPLINK_TTL)
        }

        // 202 while the bot has not approved, 200 with the session once (the token is then used up),
        // 410 after it expired, 404 for an unknown token.
        r.post("$API/auth/deeplink/poll") { c ->
            val link = c.state.deepLinks[c.string("token")] ?: throw HttpError(404, "Token not found")
            val acc = link.accountId?.let { c.state.account(it) }
            when {
                link.expiresAt <= now() -> { c.state.deepLinks.remove(link.token); throw HttpError(410, "Token expired") }
                acc == null -> Reply(202, mapOf("status" to "pending"))
                else -> { c.state.deepLinks.remove(link.token); c.state.session(acc) }
            }
        }

        r.post("$API/auth/refresh") { c ->
            c.state.refresh(c.string("refresh_token")) ?: throw HttpError(401, "Invalid refresh token")
        }

        r.get("$API/auth/me") { c -> c.state.user(c.account()) }

        r.post("$API/auth/password/change") { c ->
            val acc = c.account()
            if (!acc.checkPassword(c.string("old_password"))) throw HttpError(400, "Incorrect current password")
            acc.changePassword(password(c, "new_password"))
            mapOf("success" to true, "message" to "Password changed")
        }

        // Asked before sign-in, so without a token: the share links of the nodes that carry the login.
        r.get("$API/auth/bootstrap-config") { c ->
            mapOf("config_b64" to Base64.getEncoder().encodeToString(c.state.bootstrapLinks.joinToString("\n").toByteArray()))
        }
    }

    /** Throwaway mail services the server turns away. */
    private val DISPOSABLE = setOf("mailinator.com", "yopmail.com", "10minutemail.com", "guerrillamail.com", "temp-mail.org")

    private fun email(c: Call): String {
        val email = c.string("email").lowercase().takeIf { EMAIL.matches(it) } ?: throw HttpError(422, "Invalid email address")
        if (email.substringAfter('@') in DISPOSABLE) throw HttpError(400, "Disposable email addresses are not allowed")
        return email
    }

    private fun password(c: Call, field: String): String =
        c.string(field).takeIf { it.length >= 8 } ?: throw HttpError(422, "Password must be at least 8 characters")
}
