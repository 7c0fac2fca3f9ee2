/*
 * Calls CabinetApi directly against the stub server, with no screens. It covers login and profile
 * reads, the HTTP code and server detail in CabinetApiException, a refresh after the access token
 * expires, clearing the stored session when the refresh is refused, and a deep-link login that
 * completes once the stub approves it.
 */
package com.belvetec.ang.cabinet

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.StubServer
import unnamed.CabinetApiException

@RunWith(RobolectricTestRunner::class)
class CabinetApiTest {
    /**
     * start returns the stub's state, used to mint tokens, revoke sessions and approve deep links.
     */
    private val state = StubServer.start()
    private val api = CabinetApi(RuntimeEnvironment.getApplication())

    private fun login(email: String, password: String) = api.handleAuthResponse(api.emailLogin(email, password))

    @Test fun emailLoginThenMe() {
        login("admin@example.com", "admin-pass-1")
        assertTrue(api.isAdmin())
        login("user@example.com", "user-pass-1")
        assertEquals("user@example.com", api.getMe()["email"])
        assertFalse(api.isAdmin())
        assertEquals("Иван", api.getDisplayName())
    }

    @Test fun wrongPasswordGivesServerDetail() {
        val e = assertThrows(CabinetApiException::class.java) { api.emailLogin("user@example.com", "wrong-pass") }
        assertEquals(400, e.code)
        assertEquals("Invalid email or password", e.detail)
    }

    @Test fun expiredAccessTokenIsRefreshedOnce() {
        login("user@example.com", "user-pass-1")
        val refresh = api.getRefreshToken()
        // The stub mints an already expired access token for the user, so the next call must
        // refresh.
        api.setAccessToken(state.accessToken(state.account("user@example.com")!!, -60))
        assertEquals(25000, (api.getBalance()["balance_kopeks"] as Number).toInt())
        // A refresh rotates the refresh token.
        assertNotEquals(refresh, api.getRefreshToken())
        // The call after the refresh goes through with the new token: 20 days left.
        assertEquals(20, ((api.getSubscriptionInfo()["subscription"] as Map<*, *>)["days_left"] as Number).toInt())
    }

    @Test fun refusedRefreshClearsSession() {
        login("user@example.com", "user-pass-1")
        // With the user's sessions revoked, the refresh after the expired token is refused.
        state.revokeSessions(state.account("user@example.com")!!)
        api.setAccessToken(state.accessToken(state.account("user@example.com")!!, -60))
        val e = assertThrows(CabinetApiException::class.java) { api.getMe() }
        assertEquals(401, e.code)
        assertFalse(api.isLoggedIn())
        assertNull(api.getRefreshToken())
        // A refused refresh clears the login state, the refresh token and the stored user.
        assertNull(api.getUserJson())
    }

    @Test fun deepLinkLoginWaitsForApproval() {
        val token = api.requestDeepLinkToken()["token"] as String
        // Before approval the poll yields null, so the caller keeps waiting.
        assertNull(api.pollDeepLink(token))
        state.approveDeepLink(token, telegramId = 700001L, firstName = "Олег")
        // After approval the same token returns an auth response that signs in as a Telegram user.
        api.handleAuthResponse(api.pollDeepLink(token)!!)
        assertEquals("telegram", api.getAuthType())
        assertEquals("Олег", api.getMe()["first_name"])
    }
}
