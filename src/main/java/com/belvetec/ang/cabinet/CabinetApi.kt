/*
 * Wraps the account cabinet's REST API for the app. Each public call builds a request against the
 * cabinet base URL with the stored bearer token and sends it through executeWithHostFallback,
 * which moves through the known hosts on network errors and remembers the one that answered. The
 * JSON body is then parsed into maps or lists. Session state lives in one private
 * SharedPreferences file that every call shares: tokens, cached user JSON, chosen host, hwid and
 * subscription caches. A 401 runs tryRefreshToken under a lock and retries once with the new
 * token. A dead refresh token clears the session and opens LoginActivity once. Calls block on
 * OkHttp's execute, so they belong on a background thread.
 */
package com.belvetec.ang.cabinet

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Base64
import android.util.Log
import androidx.annotation.Keep
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import java.io.IOException
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import unnamed.CabinetApiException
import unnamed.CabinetDns
import unnamed.CrashReporter
import unnamed.LogFailureListener
import unnamed.MultiTypeDelegate
import unnamed.TokenUploadCallback

/**
 * API клиент личного кабинета.
 * Хранит JWT токены в SharedPreferences.
 * Автоматически обновляет access_token при 401.
 */
class CabinetApi(private val context: Context) {

    /**
     * Companion members are shared by every CabinetApi instance in the process, including the
     * loggedOutNotified flag.
     */
    companion object {
        /**
         * The first entry is the default host. A saved host is honoured only while it is still in
         * this list, and the fallback order is built from it.
         */
        private val apiHosts = listOf("cabinet.vpn-service.example", "sub.vpn-service.example")
        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
        /**
         * Set by clearAuthOnLost when it opens the login screen, and reset only when
         * setAccessToken stores a non-blank token. This allows at most one redirect per lost
         * session, even when several calls fail together.
         */
        private val loggedOutNotified = AtomicBoolean(false)

        // Запасной конфиг на случай, если кабинет не отдал config_b64.
        private const val BOOTSTRAP_FALLBACK =
            "vless://00000000-0000-0000-0000-000000000000@edge1.vpn-service.example:443?encryption=none&type=xhttp&path=%2Fchat%2F&host=edge1.vpn-service.example&mode=packet-up&extra=%7B%22mode%22%3A%22packet-up%22%2C%22seqKey%22%3A%22X-Position%22%2C%22sessionKey%22%3A%22X-Route-Session%22%2C%22XPaddingKey%22%3A%22route_%22%2C%22noSSEHeader%22%3Afalse%2C%22noGRPCHeader%22%3Atrue%2C%22seqPlacement%22%3A%22header%22%2C%22uplinkDataKey%22%3A%22%22%2C%22xPaddingBytes%22%3A%2210-20%22%2C%22XPaddingHeader%22%3A%22X-Route%22%2C%22XPaddingMethod%22%3A%22tokenish%22%2C%22uplinkChunkSize%22%3A0%2C%22sessionPlacement%22%3A%22header%22%2C%22uplinkHTTPMethod%22%3A%22GET%22%2C%22xPaddingObfsMode%22%3Atrue%2C%22XPaddingPlacement%22%3A%22header%22%2C%22scMaxBufferedPosts%22%3A30%2C%22scMaxEachPostBytes%22%3A1000000%2C%22uplinkDataPlacement%22%3A%22%22%2C%22scStreamUpServerSecs%22%3A%2220-80%22%7D&security=tls&sni=edge1.vpn-service.example&fp=firefox&alpn=h2%2Chttp%2F1.1#%F0%9F%87%A9%F0%9F%87%AA%20%D0%93%D0%B5%D1%80%D0%BC%D0%B0%D0%BD%D0%B8%D1%8F%20%D0%91%D0%A1%20(%D0%AF%D0%BD%D0%B4%D0%B5%D0%BA%D1%81)\n" +
                "vless://00000000-0000-0000-0000-000000000000@edge2.vpn-service.example:443?encryption=none&type=xhttp&path=%2Fmed%2Ffeed%2Fpreview.php&host=edge2.vpn-service.example&mode=packet-up&extra=%7B%22mode%22%3A%22packet-up%22%2C%22xmux%22%3A%7B%22cMaxReuseTimes%22%3A0%2C%22maxConcurrency%22%3A2%2C%22maxConnections%22%3A0%2C%22hKeepAlivePeriod%22%3A45%2C%22hMaxRequestTimes%22%3A%22600-900%22%2C%22hMaxReusableSecs%22%3A%221800-3000%22%7D%2C%22seqKey%22%3A%22chunk_id%22%2C%22xPaddingKey%22%3A%22pid%22%2C%22seqPlacement%22%3A%22query%22%2C%22xPaddingBytes%22%3A%221-4%22%2C%22sessionIDTable%22%3A%22Base62%22%2C%22xPaddingMethod%22%3A%22tokenish%22%2C%22sessionIDLength%22%3A%224-8%22%2C%22uplinkHTTPMethod%22%3A%22GET%22%2C%22xPaddingObfsMode%22%3Atrue%2C%22xPaddingPlacement%22%3A%22query%22%2C%22downloadHTTPMethod%22%3A%22POST%22%2C%22scMaxBufferedPosts%22%3A160%2C%22scMaxEachPostBytes%22%3A%2265536-131072%22%2C%22scMinPostsIntervalMs%22%3A%2240-100%22%7D&security=tls&sni=edge2.vpn-service.example&fp=firefox&alpn=h2%2Chttp%2F1.1#%F0%9F%87%A9%F0%9F%87%AA%20%D0%93%D0%B5%D1%80%D0%BC%D0%B0%D0%BD%D0%B8%D1%8F%20%D0%91%D0%A1%20(%D0%91%D0%B8%D0%BB%D0%B0%D0%B9%D0%BD)"
    }

    /**
     * One file holds access_token, refresh_token, user_json, api_host, hwid and
     * last_subscription_*. logout() clears all of them, while clearAuthOnLost removes only the
     * three auth keys.
     */
    private val prefs = context.getSharedPreferences("fastconnect_auth", Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * Connect, read and write timeouts are 30 seconds each, and they apply to each host attempt
     * separately. Host names resolve through CabinetDns rather than the system resolver.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .dns(CabinetDns)
        .build()

    @Keep fun getAccessToken(): String? = prefs.getString("access_token", null)
    @Keep fun getRefreshToken(): String? = prefs.getString("refresh_token", null)
    @Keep fun getUserJson(): String? = prefs.getString("user_json", null)
    /**
     * Only checks that an access token is stored. Its expiry or validity on the server is not
     * looked at.
     */
    @Keep fun isLoggedIn(): Boolean = getAccessToken() != null

    /**
     * Re-parses user_json on every call and returns null when it is absent or malformed. Gson
     * yields Double for JSON numbers in an untyped map, so callers read numbers as Number and
     * convert them, e.g. 15000.0 becomes 15000.
     */
    @Keep fun getUser(): Map<String, Any?>? {
        val json = getUserJson() ?: return null
        return try { gson.fromJson(json, UserMapType().type) }
        catch (e: Exception) { null }
    }

    /**
     * Passing null removes the key. A non-blank token re-arms the one-time logged-out redirect,
     * and a null or blank token clears the messaging-token registration mark.
     */
    @Keep fun setAccessToken(token: String?) {
        prefs.edit().putString("access_token", token).apply()
        if (!token.isNullOrBlank()) loggedOutNotified.set(false)
        // Storing null ends the session (the account screen's sign-out).
        if (token.isNullOrBlank()) forgetFcmToken()
    }
    @Keep fun setRefreshToken(token: String?) { prefs.edit().putString("refresh_token", token).apply() }
    @Keep fun setUserJson(json: String?) { prefs.edit().putString("user_json", json).apply() }

    /**
     * Every field is overwritten from the response: a missing access_token or refresh_token
     * becomes null and is removed. The user entry is replaced only when present.
     */
    @Keep fun handleAuthResponse(data: Map<String, Any?>) {
        setAccessToken(data["access_token"] as? String)
        setRefreshToken(data["refresh_token"] as? String)
        val user = data["user"]
        if (user != null) setUserJson(gson.toJson(user))
        // A new session uploads the messaging token for its account, as the app's start does.
        if (isLoggedIn()) runCatching {
            // The messaging token is fetched asynchronously. On success it goes to
            // MultiTypeDelegate wrapping TokenUploadCallback with this client, and failures go to
            // LogFailureListener. runCatching keeps a Firebase start-up error from breaking login.
            FirebaseMessaging.getInstance().token.addOnSuccessListener(MultiTypeDelegate(7, TokenUploadCallback(4, context, this)))
                .addOnFailureListener(LogFailureListener(7))
        }
    }

    // The session ended: the messaging token is registered again for the next account that signs in.
    private fun forgetFcmToken() =
        context.getSharedPreferences("fastconnect_fcm", Context.MODE_PRIVATE).edit().remove("registered_for_token").apply()

    /** Админ — если в payload JWT role_level > 0. */
    @Keep fun isAdmin(): Boolean {
        // The role comes from the JWT's middle segment, decoded locally; the signature is not
        // checked here. Example: a payload of {"role_level":2} gives true, while a missing
        // role_level counts as 0 and gives false.
        val token = getAccessToken() ?: return false
        return try {
            val parts = token.split(".")
            // A token without at least one dot cannot hold a payload segment, so it is not treated
            // as admin.
            if (parts.size < 2) return false
            // JWT segments use base64url without padding, hence the URL_SAFE and NO_PADDING flags.
            val payload = String(Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_PADDING), Charsets.UTF_8)
            val map: Map<String, Any?> = gson.fromJson(payload, JwtPayloadType().type)
            ((map["role_level"] as? Number)?.toInt() ?: 0) > 0
        } catch (e: Exception) {
            // Any decoding or JSON error means not admin, rather than an exception.
            false
        }
    }

    /**
     * Wipes the whole prefs file, including hwid, api_host and subscription caches, and does not
     * contact the server.
     */
    @Keep fun logout() { prefs.edit().clear().apply(); forgetFcmToken() }
    /**
     * Returns the saved host only if it is still listed, else the first host. A stale or unknown
     * saved value therefore falls back to the default.
     */
    private fun getApiHost(): String {
        val saved = prefs.getString("api_host", null)
        return if (saved != null && saved in apiHosts) saved else apiHosts[0]
    }

    /**
     * Returns the raw server map; no tokens are saved here, since handleAuthResponse is what
     * stores them. A blank referral code is left out of the body.
     */
    @Keep fun emailRegister(name: String, email: String, password: String, referralCode: String? = null): Map<String, Any?> {
        val body = mutableMapOf<String, Any?>("first_name" to name, "email" to email, "password" to password)
        if (!referralCode.isNullOrBlank()) body["referral_code"] = referralCode
        val request = buildRequest("POST", "/auth/email/register/standalone", buildJsonBody(body))
        return executeRequest(request)
    }

    /**
     * The login field is sent under the key "email", whatever the user typed.
     */
    @Keep fun emailLogin(login: String, password: String): Map<String, Any?> {
        val body = mapOf("email" to login, "password" to password)
        val request = buildRequest("POST", "/auth/email/login", buildJsonBody(body))
        return executeRequest(request)
    }

    /**
     * Uses the same register endpoint family as emailRegister but without the standalone suffix,
     * and sends no name.
     */
    @Keep fun linkEmail(email: String, password: String): Map<String, Any?> {
        val body = mapOf("email" to email, "password" to password)
        return executeRequest(buildRequest("POST", "/auth/email/register", buildJsonBody(body)))
    }

    @Keep fun emailVerify(token: String): Map<String, Any?> {
        val body = mapOf("token" to token)
        return executeRequest(buildRequest("POST", "/auth/email/verify", buildJsonBody(body)))
    }

    /**
     * An empty map serializes to {}, so the POST always carries a JSON body.
     */
    @Keep fun resendVerification(): Map<String, Any?> =
        executeRequest(buildRequest("POST", "/auth/email/resend", buildJsonBody(emptyMap<String, Any?>())))

    /**
     * Calls executeWithHostFallback directly, so a 401 here is not refreshed and falls to the else
     * branch.
     */
    @Keep fun pollDeepLink(token: String): Map<String, Any?>? {
        val body = mapOf("token" to token)
        val request = buildRequest("POST", "/auth/deeplink/poll", buildJsonBody(body))
        val response = executeWithHostFallback(request)
        val code = response.code
        // The body can be read only once; a missing body is treated as an empty JSON object.
        val responseBody = response.body?.string() ?: "{}"

        // 202 and 404 both return null, so a caller cannot tell them apart. 410 throws with a
        // fixed message and other codes throw with the raw body.
        return when (code) {
            200 -> gson.fromJson(responseBody, DeepLinkSessionType().type)
            202 -> null
            410 -> throw CabinetApiException(410, "Token expired")
            404 -> null
            else -> throw CabinetApiException(code, responseBody)
        }
    }

    /**
     * Tags the request with source "app"; the returned map is passed back unchanged.
     */
    @Keep fun requestDeepLinkToken(): Map<String, Any?> {
        val body = mapOf("source" to "app")
        val request = buildRequest("POST", "/auth/deeplink/request", buildJsonBody(body))
        return executeRequest(request)
    }

    // ── Pairing ──

    @Keep fun createPairCode(): Map<String, Any?> =
        executeRequest(buildRequest("POST", "/auth/pair/create"))

    /**
     * Hits the same endpoint as createPairCode; with no body argument, buildRequest sends {}.
     */
    @Keep fun pairCreate(): Map<String, Any?> =
        executeRequest(buildRequest("POST", "/auth/pair/create"))

    @Keep fun pairRedeem(code: String): Map<String, Any?> {
        val body = mapOf("code" to code)
        return executeRequest(buildRequest("POST", "/auth/pair/redeem", buildJsonBody(body)))
    }

    /**
     * device_name comes from global settings, which are read only on API 25 and later. Any failure
     * leaves it null, and null is sent as an empty string.
     */
    @Keep fun pairTvCreate(): Map<String, Any?> {
        var deviceName: String? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            try {
                deviceName = Settings.Global.getString(context.contentResolver, "device_name")
            } catch (e: Exception) {
            }
        }
        // Both values are trimmed and then cut to at most 64 characters.
        val body = mapOf(
            "device_model" to getDeviceModel().trim().take(64),
            "device_name" to (deviceName?.trim()?.take(64) ?: ""),
        )
        return executeRequest(buildRequest("POST", "/auth/pair/tv/create", buildJsonBody(body)))
    }

    @Keep fun pairTvPoll(sessionId: String): Map<String, Any?> {
        val body = mapOf("session_id" to sessionId)
        return executeRequest(buildRequest("POST", "/auth/pair/tv/poll", buildJsonBody(body)))
    }

    @Keep fun pairTvApprove(sessionId: String): Map<String, Any?> {
        val body = mapOf("session_id" to sessionId)
        return executeRequest(buildRequest("POST", "/auth/pair/tv/approve", buildJsonBody(body)))
    }

    /**
     * The whole response replaces the cached user_json, which also drops any balance that
     * getBalance had merged into it.
     */
    @Keep fun getMe(): Map<String, Any?> {
        val request = buildRequest("GET", "/auth/me")
        val result = executeRequest(request)
        setUserJson(gson.toJson(result))
        return result
    }

    /**
     * Order of preference is first_name, then username, then email; returns null when none is a
     * string.
     */
    @Keep fun getDisplayName(): String? {
        val u = getUser() ?: return null
        return (u["first_name"] as? String) ?: (u["username"] as? String) ?: (u["email"] as? String)
    }

    /**
     * Defaults to "telegram" when no user is cached or auth_type is not a string.
     */
    @Keep fun getAuthType(): String = (getUser()?.get("auth_type") as? String) ?: "telegram"
    @Keep fun getEmailVerified(): Boolean = (getUser()?.get("email_verified") as? Boolean) ?: false
    @Keep fun getEmail(): String? = getUser()?.get("email") as? String

    /**
     * Throws on network or HTTP failure before touching the cache.
     */
    @Keep fun getBalance(): Map<String, Any?> {
        val result = executeRequest(buildRequest("GET", "/balance"))
        // Обновляем баланс в сохранённом user_json.
        val kopeks = (result["balance_kopeks"] as? Number)?.toInt()
        // Example: balance_kopeks 15000.0 from Gson becomes Int 15000 and is written into a copy
        // of the cached user.
        if (kopeks != null) {
            // Errors while updating the cache are swallowed, so the fetched result is still
            // returned.
            runCatching {
                // Кладём в собственную изменяемую копию.
                val u = getUser()
                if (u != null) {
                    // LinkedHashMap keeps the cached key order and gives a mutable copy to write
                    // into.
                    val merged = LinkedHashMap(u)
                    merged["balance_kopeks"] = kopeks
                    setUserJson(gson.toJson(merged))
                }
            }
        }
        return result
    }

    /**
     * Reads only the cache and returns 0 when there is no user or no numeric balance.
     */
    @Keep fun getBalanceKopeks(): Int {
        val u = getUser() ?: return 0
        return (u["balance_kopeks"] as? Number)?.toInt() ?: 0
    }

    /**
     * HttpUrl encodes the query parameters. The host written here is only a starting value,
     * because executeWithHostFallback swaps in the chosen host.
     */
    @Keep fun getTransactions(page: Int = 1, perPage: Int = 20): Map<String, Any?> {
        val url = okhttp3.HttpUrl.Builder()
            .scheme("https").host("cabinet.vpn-service.example")
            .addPathSegments("api/cabinet/balance/transactions")
            .addQueryParameter("page", page.toString())
            .addQueryParameter("per_page", perPage.toString())
            .build()
        // buildRequest is bypassed, so the bearer header has to be added here by hand.
        return executeRequest(Request.Builder().url(url).get()
            .apply { getAccessToken()?.let { header("Authorization", "Bearer $it") } }.build())
    }

    /**
     * payment_option is sent only when given.
     */
    @Keep fun createTopUp(amountKopeks: Int, paymentMethod: String, paymentOption: String? = null): Map<String, Any?> {
        val body = mutableMapOf<String, Any?>("amount_kopeks" to amountKopeks, "payment_method" to paymentMethod)
        if (paymentOption != null) body["payment_option"] = paymentOption
        val request = buildRequest("POST", "/balance/topup", buildJsonBody(body))
        return executeRequest(request)
    }

    /**
     * Errors from getBalance propagate. The cached value is used only when the fresh response
     * lacks a numeric balance.
     */
    @Keep fun refreshBalanceKopeks(): Int {
        val bal = getBalance()
        return (bal["balance_kopeks"] as? Number)?.toInt() ?: getBalanceKopeks()
    }

    /** Стартовый конфиг (base64) с кабинета; при ошибке или пустом ответе — встроенный запасной. */
    @Keep fun getBootstrapConfig(): String = try {
        // A missing or blank config_b64 and any exception both yield the built-in fallback. The
        // server value is returned as-is, while the fallback is base64-encoded without line
        // breaks.
        val data = executeRequest(buildRequest("GET", "/auth/bootstrap-config"))
        (data["config_b64"] as? String)?.takeIf { it.isNotBlank() }
            ?: Base64.encodeToString(BOOTSTRAP_FALLBACK.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
    } catch (e: Exception) {
        // Every failure, including a 401 whose refresh fails, ends here with the encoded fallback.
        Base64.encodeToString(BOOTSTRAP_FALLBACK.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
    }

    // ── Device identity ──
    @Keep fun getHwid(): String {
        // The cached value keeps the id stable across calls until logout clears prefs.
        prefs.getString("hwid", null)?.let { return it }
        // ANDROID_ID may be unavailable. Null and exceptions both become an empty string, which
        // selects the random path.
        val androidId = try {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        } catch (e: Exception) {
            ""
        }
        val hwid = if (androidId.isNotEmpty()) {
            // A name-based UUID over "ANDROID_ID-MODEL". The same device and model give the same
            // hwid again even after logout wipes prefs.
            UUID.nameUUIDFromBytes("$androidId-${android.os.Build.MODEL}".toByteArray()).toString()
        } else {
            // ANDROID_ID недоступен → случайный UUID (сохраняется в prefs ниже).
            UUID.randomUUID().toString()
        }
        // Saved so that a random UUID is generated only once per prefs lifetime.
        prefs.edit().putString("hwid", hwid).apply()
        return hwid
    }

    /**
     * Manufacturer and model joined by a space; pairTvCreate trims and truncates this value.
     */
    @Keep fun getDeviceModel(): String =
        "${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL}"

    @Keep fun getDevicePlatform(): String =
        "Android ${android.os.Build.VERSION.RELEASE}"

    // ── Subscription ──
    @Keep fun getConnectionLink(): Map<String, Any?> {
        // Sends the device's hwid, model and platform as encoded query parameters.
        val url = okhttp3.HttpUrl.Builder()
            .scheme("https").host("cabinet.vpn-service.example")
            .addPathSegments("api/cabinet/subscription/connection-link")
            .addQueryParameter("hwid", getHwid())
            .addQueryParameter("device_model", getDeviceModel())
            .addQueryParameter("platform", getDevicePlatform())
            .build()
        // Built by hand, so the bearer header is attached here rather than by buildRequest.
        val request = Request.Builder().url(url).get()
            .apply { getAccessToken()?.let { header("Authorization", "Bearer $it") } }.build()
        val result = executeRequest(request)
        // Persist latest subscription_url for fallback subscribe path.
        val subUrl = result["subscription_url"] as? String
        // Only a non-blank URL replaces the cached one, so an empty answer keeps the previous
        // link.
        if (!subUrl.isNullOrBlank()) setLastSubscriptionUrl(subUrl)
        return result
    }

    /**
     * Последняя полученная subscription_url. Используется как fallback,
     * если свежий connection-link не пришёл (ошибка/нет сети).
     */
    @Keep fun getLastSubscriptionUrl(): String? =
        prefs.getString("last_subscription_url", null)

    /**
     * Passing null removes the cached URL.
     */
    @Keep fun setLastSubscriptionUrl(url: String?) {
        prefs.edit().putString("last_subscription_url", url).apply()
    }

    /** Кэш контента подписки. */
    @Keep fun getLastSubscriptionContent(): String? =
        prefs.getString("last_subscription_content", null)

    /**
     * Passing null removes the cached content.
     */
    @Keep fun setLastSubscriptionContent(content: String?) {
        prefs.edit().putString("last_subscription_content", content).apply()
    }

    /**
     * Возвращает subscription URL в порядке приоритета:
     * 1) свежий с /connection-link, 2) кэшированный последний, 3) null.
     */
    @Keep fun getSubscriptionUrlWithFallback(): String? {
        // Catches Throwable, so HTTP errors, network errors and parse failures all fall back to
        // the cache.
        try {
            val link = getConnectionLink()
            val fresh = link["subscription_url"] as? String
            // A non-blank fresh URL has already been cached by getConnectionLink before it is
            // returned.
            if (!fresh.isNullOrBlank()) return fresh
        } catch (e: Throwable) {
            // fall through to cached
        }
        // Null when no link was ever cached or prefs were cleared by logout.
        return getLastSubscriptionUrl()
    }

    /**
     * Like most methods here, this throws CabinetApiException on a non-2xx status and IOException
     * when all hosts fail.
     */
    @Keep fun getSubscriptionInfo(): Map<String, Any?> {
        return executeRequest(buildRequest("GET", "/subscription/info"))
    }

    @Keep fun getCountries(): Map<String, Any?> {
        return executeRequest(buildRequest("GET", "/subscription/countries"))
    }

    @Keep fun getTrialInfo(): Map<String, Any?> {
        return executeRequest(buildRequest("GET", "/subscription/trial"))
    }

    @Keep fun activateTrial(): Map<String, Any?> {
        // The trial request is tied to this device's hwid.
        val body = mapOf("hwid" to getHwid())
        return executeRequest(buildRequest("POST", "/subscription/trial", buildJsonBody(body)))
    }

    @Keep fun getPurchaseOptions(): Map<String, Any?> {
        return executeRequest(buildRequest("GET", "/subscription/purchase-options"))
    }

    /**
     * Sends a flat body to purchase-tariff, unlike purchaseTariffWithPeriod.
     */
    @Keep fun purchaseTariff(tariffId: Int, periodDays: Int): Map<String, Any?> {
        val body = mapOf("tariff_id" to tariffId, "period_days" to periodDays)
        return executeRequest(buildRequest("POST", "/subscription/purchase-tariff", buildJsonBody(body)))
    }

    /**
     * Nests the choice under "selection" and always pays from balance. period_id is added only
     * when given.
     */
    @Keep fun purchaseTariffWithPeriod(tariffId: Int, periodDays: Int, periodId: Int? = null): Map<String, Any?> {
        val selection = mutableMapOf<String, Any?>("tariff_id" to tariffId, "period_days" to periodDays)
        if (periodId != null) selection["period_id"] = periodId
        val body = mapOf("selection" to selection, "payment_method" to "balance")
        return executeRequest(buildRequest("POST", "/subscription/purchase", buildJsonBody(body)))
    }

    /**
     * subscription_id is included only when given.
     */
    @Keep fun renewSubscription(periodDays: Int, subscriptionId: Int? = null): Map<String, Any?> {
        val body = mutableMapOf<String, Any?>("period_days" to periodDays)
        if (subscriptionId != null) body["subscription_id"] = subscriptionId
        return executeRequest(buildRequest("POST", "/subscription/renew", buildJsonBody(body)))
    }

    @Keep fun getDevices(): Map<String, Any?> {
        return executeRequest(buildRequest("GET", "/subscription/devices"))
    }

    /**
     * The hwid is inserted into the path as given.
     */
    @Keep fun deleteDevice(hwid: String): Map<String, Any?> {
        return executeRequest(buildRequest("DELETE", "/subscription/devices/$hwid"))
    }

    /**
     * The query string is part of the path, and OkHttp parses it when the URL is built.
     */
    @Keep fun getDevicePrice(devices: Int = 1): Map<String, Any?> {
        return executeRequest(buildRequest("GET", "/subscription/devices/price?devices=$devices"))
    }

    /**
     * Sends the number of extra devices to buy; the default is one.
     */
    @Keep fun purchaseDevices(devices: Int = 1): Map<String, Any?> {
        val body = mapOf("devices" to devices)
        return executeRequest(buildRequest("POST", "/subscription/devices/purchase", buildJsonBody(body)))
    }

    // ── Referrals ──

    @Keep fun getReferralInfo(): Map<String, Any?> {
        // Returns the server's map unchanged; errors propagate.
        return executeRequest(buildRequest("GET", "/referral"))
    }

    /** Кто ПРИГЛАСИЛ текущего юзера; пустая карта при ошибке. */
    @Keep fun getMyReferrer(): Map<String, Any?> = try {
        // Any error gives an empty map, so "no referrer" and "request failed" look the same.
        executeRequest(buildRequest("GET", "/referral/my-referrer"))
    } catch (e: Throwable) {
        emptyMap()
    }

    // ── Devices renaming ──

    @Keep fun renameDevice(hwid: String, name: String): Map<String, Any?> {
        // The new name travels under the key device_model, and hwid appears only in the path.
        val body = mapOf("device_model" to name)
        return executeRequest(buildRequest("PATCH", "/subscription/devices/$hwid", buildJsonBody(body)))
    }

    // ── Wheel of fortune ──

    @Keep fun getWheelConfig(): Map<String, Any?> {
        // Passed through unchanged, as are the other wheel calls.
        return executeRequest(buildRequest("GET", "/wheel/config"))
    }

    @Keep fun getWheelHistory(): Map<String, Any?> {
        return executeRequest(buildRequest("GET", "/wheel/history"))
    }

    /**
     * The payment type defaults to "subscription_days".
     */
    @Keep fun spinWheel(paymentType: String = "subscription_days"): Map<String, Any?> {
        val body = mapOf("payment_type" to paymentType)
        return executeRequest(buildRequest("POST", "/wheel/spin", buildJsonBody(body)))
    }

    // ── Promo ──

    @Keep fun applyPromocode(code: String): Map<String, Any?> {
        // Sends the code under "code" to the activation endpoint.
        val body = mapOf("code" to code)
        return executeRequest(buildRequest("POST", "/promocode/activate", buildJsonBody(body)))
    }

    /**
     * The server map is returned unchanged.
     */
    @Keep fun getMyPromocodes(): Map<String, Any?> {
        return executeRequest(buildRequest("GET", "/promocode/my"))
    }

    /**
     * The offer id is sent as a number under offer_id.
     */
    @Keep fun claimPromoOffer(offerId: Int): Map<String, Any?> {
        val body = mapOf("offer_id" to offerId)
        return executeRequest(buildRequest("POST", "/promo/claim", buildJsonBody(body)))
    }

    // ── Referral ──

    @Keep fun applyReferral(code: String): Map<String, Any?> {
        // Uses the auth referral endpoint; applyReferralCode uses a separate referral endpoint.
        val body = mapOf("code" to code)
        return executeRequest(buildRequest("POST", "/auth/referral/apply", buildJsonBody(body)))
    }

    /**
     * Same body as applyReferral but a different path.
     */
    @Keep fun applyReferralCode(code: String): Map<String, Any?> {
        val body = mapOf("code" to code)
        return executeRequest(buildRequest("POST", "/referral/apply-code", buildJsonBody(body)))
    }

    // ── Contests ──

    @Keep fun getContests(): List<Map<String, Any?>> {
        // List endpoints reimplement the 401 handling because executeRequest parses only JSON
        // objects.
        val request = buildRequest("GET", "/contests")
        val response = executeWithHostFallback(request)
        val code = response.code
        val body = response.body?.string() ?: "[]"
        // After a successful refresh the request is sent once more with the new bearer header. The
        // retry's status is not inspected before parsing.
        if (code == 401 && tryRefreshToken()) {
            val retry = executeWithHostFallback(request.newBuilder()
                .header("Authorization", "Bearer ${getAccessToken()}").build())
            val retryBody = retry.body?.string() ?: "[]"
            // A JSON body of null parses to null and becomes an empty list.
            return gson.fromJson<List<Map<String, Any?>>>(retryBody, RetriedContestListType().type) ?: emptyList()
        }
        // A 401 whose refresh failed reaches here and throws with the original body.
        if (!response.isSuccessful) throw CabinetApiException(code, body)
        return gson.fromJson<List<Map<String, Any?>>>(body, ContestListType().type) ?: emptyList()
    }

    /**
     * Unlike getContests, a non-2xx status gives an empty list instead of an exception.
     */
    @Keep fun getContestsHistory(limit: Int = 15): List<Map<String, Any?>> {
        // limit is appended to the path as a query string.
        val request = buildRequest("GET", "/contests/history?limit=$limit")
        val response = executeWithHostFallback(request)
        val body = response.body?.string() ?: "[]"
        if (response.code == 401 && tryRefreshToken()) {
            val retry = executeWithHostFallback(request.newBuilder()
                .header("Authorization", "Bearer ${getAccessToken()}").build())
            val retryBody = retry.body?.string() ?: "[]"
            return gson.fromJson<List<Map<String, Any?>>>(retryBody, RetriedContestHistoryType().type) ?: emptyList()
        }
        // Errors other than 401 are hidden behind an empty list.
        if (!response.isSuccessful) return emptyList()
        return gson.fromJson<List<Map<String, Any?>>>(body, ContestHistoryType().type) ?: emptyList()
    }

    // ── Polls ──

    @Throws(CabinetApiException::class)
    @Keep fun getPolls(): List<Map<String, Any?>> {
        val request = buildRequest("GET", "/polls")
        val response = executeWithHostFallback(request)
        val code = response.code
        val body = response.body?.string() ?: "[]"
        // Same single retry after refresh as the other list calls.
        if (code == 401 && tryRefreshToken()) {
            val retry = executeWithHostFallback(request.newBuilder()
                .header("Authorization", "Bearer ${getAccessToken()}").build())
            val retryBody = retry.body?.string() ?: "[]"
            return gson.fromJson<List<Map<String, Any?>>>(retryBody, RetriedPollListType().type) ?: emptyList()
        }
        // A 401 with no successful refresh throws with the first response body.
        if (!response.isSuccessful) throw CabinetApiException(code, body)
        return gson.fromJson<List<Map<String, Any?>>>(body, PollListType().type) ?: emptyList()
    }

    // ── HTTP helpers ──

    private fun buildRequest(method: String, path: String, body: RequestBody? = null): Request {
        // The URL always starts on the first host. executeWithHostFallback replaces the host, so
        // only path and query matter here.
        val builder = Request.Builder()
            .url("https://cabinet.vpn-service.example/api/cabinet$path")

        // The token is read when the request is built, so retries must set the header again after
        // a refresh.
        getAccessToken()?.let { builder.header("Authorization", "Bearer $it") }

        // OkHttp rejects POST, PATCH and PUT without a body, so those get {} as JSON. DELETE may
        // stay bodiless, and any other method string leaves the builder's default GET.
        when (method) {
            "GET" -> builder.get()
            "POST" -> builder.method("POST", body ?: "{}".toRequestBody(JSON_MEDIA_TYPE))
            "PATCH" -> builder.method("PATCH", body ?: "{}".toRequestBody(JSON_MEDIA_TYPE))
            "PUT" -> builder.method("PUT", body ?: "{}".toRequestBody(JSON_MEDIA_TYPE))
            "DELETE" -> builder.method("DELETE", body)
        }

        // The built request is immutable, which is why retries copy it with newBuilder().
        return builder.build()
    }

    /**
     * Gson's default settings drop map entries whose value is null, so optional fields set to null
     * are omitted.
     */
    private fun buildJsonBody(obj: Any): RequestBody {
        return gson.toJson(obj).toRequestBody(JSON_MEDIA_TYPE)
    }

    /**
     * Сбрасывает access_token + refresh_token + user_json из SharedPreferences
     * после неудачной попытки обновить access_token.
     */
    private fun clearAuthOnLost() {
        // Only the three auth keys are removed; hwid, api_host and subscription caches survive.
        try {
            prefs.edit()
                .remove("access_token")
                .remove("refresh_token")
                .remove("user_json")
                .apply()
            // Clears the messaging-token mark so the next account registers again.
            forgetFcmToken()
        } catch (e: Exception) {
            // A prefs failure is only logged, and the redirect below still runs.
            Log.e("FastConnect", "clearAuthOnLost failed", e)
        }
        // Тротлим: одно уведомление, пока не будет сохранён новый access_token.
        if (loggedOutNotified.compareAndSet(false, true)) {
            // The application context avoids holding an activity, and it outlives the caller's
            // screen.
            val appCtx = context.applicationContext
            // Network calls run off the main thread, so the activity start is posted to the main
            // looper.
            Handler(Looper.getMainLooper()).post {
                // Уведомление о потере сессии выполняется на главном потоке.
                // The session is gone: the login screen replaces whatever task is open.
                appCtx.startActivity(
                    Intent(appCtx, LoginActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                )
            }
        }
    }

    /**
     * Example: a saved host of "sub.vpn-service.example" gives the order [sub…, cabinet…]. With
     * nothing saved, the list order is used.
     */
    private fun executeWithHostFallback(request: Request): Response {
        val primary = getApiHost()
        val hosts = listOf(primary) + apiHosts.filter { it != primary }
        var lastError: IOException? = null
        for (host in hosts) {
            try {
                val hostRequest = request.newBuilder()
                    .url(request.url.newBuilder().host(host).build())
                    .build()
                // Any HTTP response counts as reaching the host, even 500 or 401; only an
                // IOException moves on to the next host.
                val response = httpClient.newCall(hostRequest).execute()
                // Persists the host that answered, so later calls try it first.
                if (host != getApiHost()) {
                    prefs.edit().putString("api_host", host).apply()
                }
                return response
            } catch (e: IOException) {
                lastError = e
            }
        }
        // Reaching this point means every host threw an IOException. The report is throttled, and
        // its own errors are ignored.
        try {
            CrashReporter.reportErrorThrottled(
                context, "api", "all_hosts_unreachable",
                lastError?.let { "${it.javaClass.simpleName}: ${it.message}" } ?: "нет ответа",
            )
        } catch (e: Throwable) {
        }
        // Rethrows the last host's IOException so callers see a network failure.
        throw lastError ?: IOException("no api hosts")
    }

    /**
     * Flow: send with host fallback, read the body, refresh and retry once on 401, then throw
     * CabinetApiException for non-2xx or parse the body as a JSON object.
     */
    private fun executeRequest(request: Request): Map<String, Any?> {
        var response = executeWithHostFallback(request)
        var code = response.code
        // Reading the body consumes and closes the response, so it happens once, before any retry.
        var body: String = response.body?.string() ?: "{}"

        if (code == 401) {
            // Пытаемся обновить токен
            if (tryRefreshToken()) {
                // Повторяем запрос с новым токеном
                val newRequest = request.newBuilder()
                    .header("Authorization", "Bearer ${getAccessToken()}")
                    .build()
                // The retry also goes through host fallback but never refreshes again, so there is
                // no loop.
                val retry = executeWithHostFallback(newRequest)
                code = retry.code
                body = retry.body?.string() ?: "{}"

                if (!retry.isSuccessful) {
                    throw CabinetApiException(code, body)
                }
                // A retry that succeeds is parsed here; a failed retry has already thrown with its
                // own code and body.
                return gson.fromJson(body, RetriedResponseMapType().type)
            }
            // The refresh failed. For a 401 or 403, or when no refresh token was stored, the
            // session has already been cleared and the login screen queued.
            throw CabinetApiException(401, "Unauthorized")
        }

        if (!response.isSuccessful) {
            throw CabinetApiException(code, body)
        }

        // Parsing expects an object; an array body makes Gson throw.
        return gson.fromJson(body, ResponseMapType().type)
    }

    /**
     * Returns true only when a non-blank access token was stored. Every caller retries exactly
     * once on true.
     */
    private fun tryRefreshToken(): Boolean {
        // Serializes refreshes within this instance. Each waiting thread still performs its own
        // refresh with whatever refresh token is stored when it gets the lock.
        synchronized(refreshLock) {
            val refreshToken = getRefreshToken()
            // Without a refresh token the session cannot be renewed, so it is cleared at once.
            if (refreshToken.isNullOrBlank()) {
                Log.w("FastConnect", "tryRefreshToken: нет refresh_token → нужно перелогиниться")
                clearAuthOnLost()
                return false
            }

            return try {
                // Built without an Authorization header and sent through executeWithHostFallback,
                // so a 401 here cannot recurse into another refresh.
                val builder = Request.Builder()
                    .url("https://cabinet.vpn-service.example/api/cabinet/auth/refresh")
                val body = mapOf("refresh_token" to refreshToken)
                builder.method("POST", buildJsonBody(body))
                val response = executeWithHostFallback(builder.build())
                val responseBody = response.body?.string() ?: "{}"

                if (response.isSuccessful) {
                    val json: Map<String, Any?> = gson.fromJson(
                        responseBody,
                        RefreshResponseType().type,
                    )
                    // Защита: 200 OK но access_token пустой → НЕ сохраняем его, чистим
                    // токены и возвращаем false.
                    val newAccess = json["access_token"] as? String
                    val newRefresh = json["refresh_token"] as? String
                    // A 200 without a usable access token is treated as a dead session.
                    if (newAccess.isNullOrBlank()) {
                        Log.e("FastConnect", "tryRefreshToken: 200 OK но access_token пустой → перелогин")
                        clearAuthOnLost()
                        return false
                    }
                    // Storing the token also re-arms the one-time logout redirect.
                    setAccessToken(newAccess)
                    // If no new refresh token comes back, the old one is kept.
                    if (!newRefresh.isNullOrBlank()) setRefreshToken(newRefresh)
                    true
                } else {
                    // Не-2xx на refresh. Если 401/403 — refresh-токен мёртв → чистим токены.
                    // При других кодах (5xx, прокси) токены НЕ трогаем.
                    Log.e("FastConnect", "tryRefreshToken: refresh упал HTTP ${response.code}: ${responseBody.take(200)} → перелогин")
                    // Only 401 and 403 end the session; 5xx and proxy errors keep the tokens for a
                    // later try.
                    if (response.code == 401 || response.code == 403) clearAuthOnLost()
                    false
                }
            } catch (e: Exception) {
                // Сетевое/парсинг исключение — токены не удаляем.
                Log.e("FastConnect", "tryRefreshToken: исключение ${e.message}", e)
                // Network or parse errors leave the tokens in place and just report failure.
                false
            }
        }
    }

    /**
     * A per-instance lock: separate CabinetApi instances share prefs but not this lock.
     */
    private val refreshLock = Any()

    // ── Notifications ──

    @Keep fun getNotificationSettings(): Map<String, Any?> =
        executeRequest(buildRequest("GET", "/notifications"))

    /**
     * Built by hand with PATCH, then sent through executeRequest, so it still gets the
     * refresh-and-retry path.
     */
    @Keep fun updateNotificationSettings(body: Map<String, Any?>): Map<String, Any?> {
        val builder = Request.Builder()
            .url("https://cabinet.vpn-service.example/api/cabinet/notifications")
            .method("PATCH", buildJsonBody(body))
            .apply { getAccessToken()?.let { header("Authorization", "Bearer $it") } }
        return executeRequest(builder.build())
    }

    @Keep fun getNotificationHistory(): Map<String, Any?> =
        executeRequest(buildRequest("GET", "/notifications/history"))

    /** Лента уведомлений для админа; пустая карта при ошибке. */
    @Keep fun getAdminNotificationFeed(): Map<String, Any?> = try {
        executeRequest(buildRequest("GET", "/notifications/admin-feed"))
    } catch (e: Throwable) {
        emptyMap()
    }

    /**
     * Sends this device's hwid and model alongside the messaging token.
     */
    @Keep fun registerFcmToken(token: String): Map<String, Any?> {
        val hwid = getHwid()
        // versionName may be null or fail to load; a null value is omitted from the JSON.
        val appVersion = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) { null }
        val deviceModel = getDeviceModel()
        val body = mapOf(
            "hwid" to hwid,
            "fcm_token" to token,
            "platform" to "android",
            "app_version" to appVersion,
            "device_model" to deviceModel,
        )
        return executeRequest(buildRequest("POST", "/devices/fcm-token", buildJsonBody(body)))
    }

    // ── FAQ ──
    @Keep fun getFaqPages(): List<Map<String, Any?>> {
        // The language is fixed to ru. Any failure or non-2xx status gives an empty list, and
        // there is no 401 refresh.
        return try {
            val request = Request.Builder()
                .url("https://cabinet.vpn-service.example/api/cabinet/info/faq?language=ru")
                .get()
                .apply { getAccessToken()?.let { header("Authorization", "Bearer $it") } }
                .build()
            // Uses the bearer header added above, when a token is stored.
            val response = executeWithHostFallback(request)
            val body = response.body?.string() ?: ""
            if (response.isSuccessful) {
                (gson.fromJson(body, ArrayList::class.java) as? List<Map<String, Any?>>) ?: emptyList()
            } else emptyList()
        } catch (e: Exception) {
            Log.e("FastConnect", "getFaqPages failed: ${e.message}")
            emptyList()
        }
    }

    // ── Support / Tickets ──

    @Keep fun getTickets(): Map<String, Any?> = executeRequest(buildRequest("GET", "/tickets"))

    /**
     * title is sent as "subject". A fileId adds a photo attachment, with media_type fixed to
     * "photo".
     */
    @Keep fun createTicket(title: String, message: String, fileId: String? = null): Map<String, Any?> {
        val body = mutableMapOf<String, Any?>("subject" to title, "message" to message)
        if (fileId != null) { body["media_type"] = "photo"; body["media_file_id"] = fileId }
        return executeRequest(buildRequest("POST", "/tickets", buildJsonBody(body)))
    }

    /**
     * The id goes into the path as given.
     */
    @Keep fun getTicket(id: String): Map<String, Any?> = executeRequest(buildRequest("GET", "/tickets/$id"))

    /**
     * Same attachment rule as createTicket.
     */
    @Keep fun replyToTicket(id: String, text: String, fileId: String? = null): Map<String, Any?> {
        val body = mutableMapOf<String, Any?>("message" to text)
        if (fileId != null) { body["media_type"] = "photo"; body["media_file_id"] = fileId }
        return executeRequest(buildRequest("POST", "/tickets/$id/messages", buildJsonBody(body)))
    }

    /**
     * Очередь тикетов — /tickets/queue: { ticketId → позиция }. При ошибке — пустая карта.
     */
    @Keep fun getTicketQueue(): Map<Int, Int> = try {
        // Expects {"items":[{"ticket_id":…,"position":…}]}; a missing items list gives an empty
        // map.
        val data = executeRequest(buildRequest("GET", "/tickets/queue"))
        // A missing or non-list "items" value is treated as no entries.
        val items = data["items"] as? List<*> ?: emptyList<Any>()
        items.mapNotNull { raw ->
            val m = raw as Map<String, Any?>
            // Entries without a numeric id or position are skipped. Example: ticket_id 12.0 and
            // position 3.0 become 12 to 3, and for a repeated id the later entry wins.
            val id = (m["ticket_id"] as? Number)?.toInt() ?: return@mapNotNull null
            val pos = (m["position"] as? Number)?.toInt() ?: return@mapNotNull null
            // Any non-map entry throws, and the catch turns the whole result into an empty map.
            Pair(id, pos)
        }.toMap()
    } catch (e: Throwable) {
        emptyMap()
    }

    /**
     * Статистика поддержки — /tickets/support-stats. null — если ответ пуст,
     * неуспешен или запрос завершился ошибкой.
     */
    @Keep fun getSupportStats(): Map<String, Any?>? = try {
        // Does its own single refresh-and-retry on 401.
        var request = buildRequest("GET", "/tickets/support-stats")
        var response = executeWithHostFallback(request)
        var body = response.body?.string() ?: ""
        if (response.code == 401 && tryRefreshToken()) {
            request = request.newBuilder().header("Authorization", "Bearer ${getAccessToken()}").build()
            response = executeWithHostFallback(request)
            body = response.body?.string() ?: ""
        }
        // A blank body, a non-2xx status or any exception gives null rather than an error.
        if (!response.isSuccessful || body.isBlank()) null
        else gson.fromJson(body, SupportStatsType().type)
    } catch (e: Throwable) {
        null
    }

    // ── Remnawave Admin ──────────────
    @Keep fun getRemnawaveStatus(): Map<String, Any?> =
        executeRequest(buildRequest("GET", "/admin/remnawave/status"))

    @Keep fun getRemnawaveOverview(): Map<String, Any?> =
        executeRequest(buildRequest("GET", "/admin/remnawave/nodes/overview"))

    /**
     * The node uuid goes into the path; the action string is sent unchanged.
     */
    @Keep fun nodeAction(nodeUuid: String, action: String): Map<String, Any?> {
        val body = mapOf("action" to action)
        return executeRequest(buildRequest("POST", "/admin/remnawave/nodes/$nodeUuid/action",
            buildJsonBody(body)))
    }

    /**
     * Always sends force_restart false.
     */
    @Keep fun restartAllNodes(): Map<String, Any?> {
        val body = mapOf("force_restart" to false)
        return executeRequest(buildRequest("POST", "/admin/remnawave/nodes/restart-all",
            buildJsonBody(body)))
    }

    /**
     * Admin statistics calls pass the server map through; a 403 surfaces as CabinetApiException.
     */
    @Keep fun getAdminNodes(): Map<String, Any?> =
        executeRequest(buildRequest("GET", "/admin/stats/nodes"))

    @Keep fun getActiveDiscount(): Map<String, Any?> =
        executeRequest(buildRequest("GET", "/promo/active-discount"))

    @Keep fun getLoyaltyTiers(): Map<String, Any?> =
        executeRequest(buildRequest("GET", "/promo/loyalty-tiers"))

    /**
     * Old and new passwords travel together in one JSON body.
     */
    @Keep fun changePassword(oldPassword: String, newPassword: String): Map<String, Any?> {
        val body = mapOf("old_password" to oldPassword, "new_password" to newPassword)
        return executeRequest(buildRequest("POST", "/auth/password/change", buildJsonBody(body)))
    }

    @Keep fun getAdminSystemInfo(): Map<String, Any?> =
        executeRequest(buildRequest("GET", "/admin/stats/system-info"))

    // ── Gift subscriptions ──
    @Keep fun getPendingGifts(): List<Map<String, Any?>> {
        // Same list pattern as getContests: one retry after refresh, otherwise a throw on non-2xx.
        val request = buildRequest("GET", "/gift/pending")
        val response = executeWithHostFallback(request)
        val code = response.code
        val body = response.body?.string() ?: "[]"
        if (code == 401 && tryRefreshToken()) {
            val retry = executeWithHostFallback(request.newBuilder()
                .header("Authorization", "Bearer ${getAccessToken()}").build())
            val retryBody = retry.body?.string() ?: "[]"
            return gson.fromJson<List<Map<String, Any?>>>(retryBody, RetriedPendingGiftListType().type) ?: emptyList()
        }
        if (!response.isSuccessful) throw CabinetApiException(code, body)
        return gson.fromJson<List<Map<String, Any?>>>(body, PendingGiftListType().type) ?: emptyList()
    }

    /**
     * The gift token is placed in the path, with an explicit empty JSON body.
     */
    @Keep fun activateGift(token: String): Map<String, Any?> =
        executeRequest(buildRequest("POST", "/gift/$token/activate", buildJsonBody(emptyMap<String, Any?>())))

    /**
     * One refresh-and-retry on 401, else a throw on non-2xx; a null body gives an empty list.
     */
    @Keep fun getPaymentMethods(): List<Map<String, Any?>> {
        val request = buildRequest("GET", "/balance/payment-methods")
        val response = executeWithHostFallback(request)
        val code = response.code
        val body = response.body?.string() ?: "[]"
        if (code == 401 && tryRefreshToken()) {
            val retry = executeWithHostFallback(request.newBuilder()
                .header("Authorization", "Bearer ${getAccessToken()}").build())
            val retryBody = retry.body?.string() ?: "[]"
            return gson.fromJson<List<Map<String, Any?>>>(retryBody, RetriedPaymentMethodListType().type) ?: emptyList()
        }
        if (!response.isSuccessful) throw CabinetApiException(code, body)
        return gson.fromJson<List<Map<String, Any?>>>(body, PaymentMethodListType().type) ?: emptyList()
    }

    /**
     * Same list handling as getPaymentMethods.
     */
    @Keep fun getRenewalOptions(): List<Map<String, Any?>> {
        val request = buildRequest("GET", "/subscription/renewal-options")
        val response = executeWithHostFallback(request)
        val code = response.code
        val body = response.body?.string() ?: "[]"
        if (code == 401 && tryRefreshToken()) {
            val retry = executeWithHostFallback(request.newBuilder()
                .header("Authorization", "Bearer ${getAccessToken()}").build())
            val retryBody = retry.body?.string() ?: "[]"
            return gson.fromJson<List<Map<String, Any?>>>(retryBody, RetriedRenewalOptionListType().type) ?: emptyList()
        }
        if (!response.isSuccessful) throw CabinetApiException(code, body)
        return gson.fromJson<List<Map<String, Any?>>>(body, RenewalOptionListType().type) ?: emptyList()
    }

    /**
     * Same list handling as getPaymentMethods.
     */
    @Keep fun getPromoOffers(): List<Map<String, Any?>> {
        val request = buildRequest("GET", "/promo/offers")
        val response = executeWithHostFallback(request)
        val code = response.code
        val body = response.body?.string() ?: "[]"
        if (code == 401 && tryRefreshToken()) {
            val retry = executeWithHostFallback(request.newBuilder()
                .header("Authorization", "Bearer ${getAccessToken()}").build())
            val retryBody = retry.body?.string() ?: "[]"
            return gson.fromJson<List<Map<String, Any?>>>(retryBody, RetriedPromoOfferListType().type) ?: emptyList()
        }
        if (!response.isSuccessful) throw CabinetApiException(code, body)
        return gson.fromJson<List<Map<String, Any?>>>(body, PromoOfferListType().type) ?: emptyList()
    }

    // ── Saved cards (autopay) ──
    @Keep fun getSavedCards(): Map<String, Any?> = executeRequest(buildRequest("GET", "/balance/saved-cards"))
    /**
     * Deletes by numeric card id taken from the path.
     */
    @Keep fun deleteSavedCard(cardId: Int): Map<String, Any?> =
        executeRequest(buildRequest("DELETE", "/balance/saved-cards/$cardId"))

    // ── Cabinet features ──
    @Keep fun getAutopayStatus(tariffId: Int? = null): Map<String, Any?> {
        // tariff_id is added as a query parameter only when given.
        val path = if (tariffId != null) "/autopay/status?tariff_id=$tariffId" else "/autopay/status"
        return executeRequest(buildRequest("GET", path))
    }

    /**
     * Toggles the subscription flag. enableAutopay and disableAutopay use separate /autopay
     * endpoints.
     */
    @Keep fun updateAutopay(enabled: Boolean): Map<String, Any?> =
        executeRequest(buildRequest("PATCH", "/subscription/autopay", buildJsonBody(
            mapOf("autopay_enabled" to enabled)
        )))
    @Keep fun getContestRound(contestId: Int): Map<String, Any?> =
        executeRequest(buildRequest("GET", "/contests/$contestId"))
    /**
     * Returns null for a non-2xx status, an empty body or a literal JSON null.
     */
    @Keep fun getReferralContest(): Map<String, Any?>? {
        val request = buildRequest("GET", "/contests/referral")
        var response = executeWithHostFallback(request)
        var body = response.body?.string() ?: ""
        // The response is replaced by the retry, so the checks below judge the retry.
        if (response.code == 401 && tryRefreshToken()) {
            response = executeWithHostFallback(request.newBuilder()
                .header("Authorization", "Bearer ${getAccessToken()}").build())
            body = response.body?.string() ?: ""
        }
        if (!response.isSuccessful || body.isBlank() || body == "null") return null
        return gson.fromJson(body, ReferralContestType().type)
    }
    /**
     * Non-2xx gives an empty list instead of throwing.
     */
    @Keep fun getReferralContestHistory(): List<Map<String, Any?>> {
        val request = buildRequest("GET", "/contests/referral/history")
        var response = executeWithHostFallback(request)
        var body = response.body?.string() ?: "[]"
        if (response.code == 401 && tryRefreshToken()) {
            response = executeWithHostFallback(request.newBuilder()
                .header("Authorization", "Bearer ${getAccessToken()}").build())
            body = response.body?.string() ?: "[]"
        }
        if (!response.isSuccessful) return emptyList()
        return gson.fromJson(body, ReferralContestHistoryType().type) ?: emptyList()
    }

    // Info pages: /info/{slug}.
    @Keep fun getLegalDoc(slug: String): Map<String, Any?> =
        executeRequest(buildRequest("GET", "/info/$slug"))
    /**
     * consent is always true. A null consent_version or tariff_id is omitted from the body.
     */
    @Keep fun enableAutopay(consentVersion: String?, tariffId: Int? = null): Map<String, Any?> =
        executeRequest(buildRequest("POST", "/autopay/enable", buildJsonBody(
            mapOf("consent" to true, "consent_version" to consentVersion, "tariff_id" to tariffId)
        )))
    /**
     * No body is passed, so buildRequest sends {}.
     */
    @Keep fun disableAutopay(): Map<String, Any?> =
        executeRequest(buildRequest("POST", "/autopay/disable"))

    /**
     * Removes every device on the subscription with a bodiless DELETE.
     */
    @Keep fun deleteAllDevices(): Map<String, Any?> =
        executeRequest(buildRequest("DELETE", "/subscription/devices"))

    /**
     * Admin filter options are returned as the server sends them.
     */
    @Keep fun getBroadcastFilters(): Map<String, Any?> =
        executeRequest(buildRequest("GET", "/admin/broadcasts/filters"))
    // Admin user search.
    @Keep fun getAdminUsers(offset: Int = 0, limit: Int = 50, search: String? = null): Map<String, Any?> {
        // search is added only when non-blank, and HttpUrl encodes every parameter.
        val url = okhttp3.HttpUrl.Builder()
            .scheme("https").host("cabinet.vpn-service.example")
            .addPathSegments("api/cabinet/admin/users")
            .addQueryParameter("offset", offset.toString())
            .addQueryParameter("limit", limit.toString())
            .apply { if (!search.isNullOrBlank()) addQueryParameter("search", search) }
            .build()
        return executeRequest(Request.Builder().url(url).get()
            .apply { getAccessToken()?.let { header("Authorization", "Bearer $it") } }.build())
    }
    // Последние рассылки.
    @Keep fun getBroadcastsHistory(offset: Int = 0, limit: Int = 30): List<Map<String, Any?>> = try {
        // Any error or missing items gives an empty list.
        val data = executeRequest(buildRequest("GET", "/admin/broadcasts?offset=$offset&limit=$limit"))
        (data["items"] as? List<Map<String, Any?>>) ?: emptyList()
    } catch (e: Exception) {
        emptyList()
    }

    // ── Broadcasts / Admin broadcasts ──
    @Keep fun createBroadcast(text: String, filter: String = "all", parseMode: String = "HTML"): Map<String, Any?> {
        // The defaults send to "all" with HTML parse mode.
        val body = mapOf("text" to text, "filter" to filter, "parse_mode" to parseMode)
        return executeRequest(buildRequest("POST", "/admin/broadcasts", buildJsonBody(body)))
    }

    @Keep fun uploadMedia(fileBytes: ByteArray, filename: String, mimeType: String = "image/png"): Map<String, Any?> {
        // A random boundary separates the multipart parts.
        val boundary = UUID.randomUUID().toString()
        // An unparsable mimeType gives a part without a content type.
        val body = okhttp3.MultipartBody.Builder(boundary).setType(okhttp3.MultipartBody.FORM)
            .addFormDataPart("file", filename, fileBytes.toRequestBody(mimeType.toMediaTypeOrNull()))
            .build()
        // Built by hand, so the bearer header is set here.
        val request = Request.Builder()
            .url("https://cabinet.vpn-service.example/api/cabinet/media/upload")
            .method("POST", body)
            .apply { getAccessToken()?.let { header("Authorization", "Bearer $it") } }
            .build()
        return executeRequest(request)
    }

    /**
     * Admin read calls pass the server's map through unchanged.
     */
    @Keep fun getAdminDashboard(): Map<String, Any?> = executeRequest(buildRequest("GET", "/admin/stats/dashboard"))
    @Keep fun getAdminPromoOffers(): Map<String, Any?> = executeRequest(buildRequest("GET", "/admin/promo-offers"))
    @Keep fun getAdminPromoTemplates(): Map<String, Any?> = executeRequest(buildRequest("GET", "/admin/promo-offers/templates"))
    @Keep fun getAdminServers(): Map<String, Any?> = executeRequest(buildRequest("GET", "/admin/servers"))
    @Keep fun getAdminTicket(id: String): Map<String, Any?> = executeRequest(buildRequest("GET", "/admin/tickets/$id"))

    /**
     * status is appended to the query as given.
     */
    @Keep fun getAdminTickets(status: String? = null): Map<String, Any?> {
        val path = if (status != null) "/admin/tickets?status=$status" else "/admin/tickets"
        return executeRequest(buildRequest("GET", path))
    }

    @Keep fun getAdminUserDetail(userId: Int): Map<String, Any?> = executeRequest(buildRequest("GET", "/admin/users/$userId"))
    /**
     * These admin actions POST without a body, so buildRequest sends {}.
     */
    @Keep fun blockUser(userId: Int): Map<String, Any?> = executeRequest(buildRequest("POST", "/admin/users/$userId/block"))
    @Keep fun unblockUser(userId: Int): Map<String, Any?> = executeRequest(buildRequest("POST", "/admin/users/$userId/unblock"))
    @Keep fun deleteUser(userId: Int): Map<String, Any?> = executeRequest(buildRequest("DELETE", "/admin/users/$userId"))

    /**
     * description is sent under the key "reason".
     */
    @Keep fun updateAdminUserBalance(userId: Int, amountKopeks: Int, description: String): Map<String, Any?> =
        executeRequest(buildRequest("POST", "/admin/users/$userId/balance", buildJsonBody(mapOf("amount_kopeks" to amountKopeks, "reason" to description))))

    /**
     * The action is fixed to "extend" with the given number of days.
     */
    @Keep fun extendUserSubscription(userId: Int, days: Int): Map<String, Any?> =
        executeRequest(buildRequest("POST", "/admin/users/$userId/subscription", buildJsonBody(mapOf("action" to "extend", "days" to days))))
    /**
     * A bodiless POST, so the body sent is {}.
     */
    @Keep fun resetUserTrial(userId: Int): Map<String, Any?> = executeRequest(buildRequest("POST", "/admin/users/$userId/reset-trial"))

    /**
     * A bodiless POST, so the body sent is {}.
     */
    @Keep fun resetUserSubscription(userId: Int): Map<String, Any?> =
        executeRequest(buildRequest("POST", "/admin/users/$userId/reset-subscription"))
    @Keep fun getUserDevices(userId: Int): Map<String, Any?> = executeRequest(buildRequest("GET", "/admin/users/$userId/devices"))

    /**
     * Removes every device of that user with a bodiless DELETE.
     */
    @Keep fun resetUserDevices(userId: Int): Map<String, Any?> =
        executeRequest(buildRequest("DELETE", "/admin/users/$userId/devices"))

    /**
     * Both the user id and the hwid are placed in the path as given.
     */
    @Keep fun deleteUserDevice(userId: Int, hwid: String): Map<String, Any?> =
        executeRequest(buildRequest("DELETE", "/admin/users/$userId/devices/$hwid"))

    /**
     * The new name is sent under "name", unlike renameDevice, which uses device_model.
     */
    @Keep fun renameUserDevice(userId: Int, hwid: String, name: String): Map<String, Any?> =
        executeRequest(buildRequest("PATCH", "/admin/users/$userId/devices/$hwid/name", buildJsonBody(mapOf("name" to name))))

    /**
     * The message type is fixed to "admin_message".
     */
    @Keep fun sendPushToUser(userId: Int, title: String, body: String): Map<String, Any?> {
        val data = mapOf("user_id" to userId, "title" to title, "body" to body, "type" to "admin_message")
        return executeRequest(buildRequest("POST", "/admin/push/send", buildJsonBody(data)))
    }

    // Admin ticket ops.
    @Keep fun replyAdminTicket(ticketId: String, text: String, fileId: String? = null): Map<String, Any?> {
        // Same photo attachment rule as the user-side ticket reply.
        val body = mutableMapOf<String, Any?>("message" to text)
        if (fileId != null) { body["media_type"] = "photo"; body["media_file_id"] = fileId }
        return executeRequest(buildRequest("POST", "/admin/tickets/$ticketId/reply", buildJsonBody(body)))
    }
    /**
     * The new status is posted as a string.
     */
    @Keep fun updateAdminTicketStatus(ticketId: String, status: String): Map<String, Any?> =
        executeRequest(buildRequest("POST", "/admin/tickets/$ticketId/status", buildJsonBody(mapOf("status" to status))))

    @Keep fun getSentGifts(): Map<String, Any?> = executeRequest(buildRequest("GET", "/gift/sent"))
    @Keep fun getGiftConfig(): Map<String, Any?> = executeRequest(buildRequest("GET", "/gift/config"))

    /**
     * Only recipientValue is URL-encoded, with form encoding, so a space becomes "+";
     * recipientType goes in raw.
     */
    @Keep fun checkGiftRecipient(recipientType: String, recipientValue: String): Map<String, Any?> =
        executeRequest(buildRequest("GET", "/gift/check-recipient?recipient_type=$recipientType&recipient_value=${URLEncoder.encode(recipientValue, "UTF-8")}"))

    @Keep fun getGiftPurchaseStatus(purchaseId: String): Map<String, Any?> =
        executeRequest(buildRequest("GET", "/gift/purchase/$purchaseId"))

    /**
     * recipient_value is omitted when null, and gift_message when blank.
     */
    @Keep fun createGiftPurchase(tariffId: Int, periodDays: Int, recipientType: String, recipientValue: String?, giftMessage: String?, paymentMode: String): Map<String, Any?> {
        val body = mutableMapOf<String, Any?>(
            "tariff_id" to tariffId,
            "period_days" to periodDays,
            "recipient_type" to recipientType,
            "payment_mode" to paymentMode,
        )
        if (recipientValue != null) body["recipient_value"] = recipientValue
        if (!giftMessage.isNullOrBlank()) body["gift_message"] = giftMessage
        return executeRequest(buildRequest("POST", "/gift/purchase", buildJsonBody(body)))
    }

    /**
     * status is appended to the query as given.
     */
    @Keep fun getAdminWithdrawals(status: String? = null): Map<String, Any?> {
        val path = if (status != null) "/admin/withdrawals?status=$status" else "/admin/withdrawals"
        return executeRequest(buildRequest("GET", path))
    }

    // ── Contest & referral ──
    @Keep fun answerContest(roundId: Int, answer: String): Map<String, Any?> =
        executeRequest(buildRequest("POST", "/contests/$roundId/answer", buildJsonBody(mapOf("round_id" to roundId, "answer" to answer))))

    /**
     * Returned as the server sends it.
     */
    @Keep fun getAdminWheelConfig(): Map<String, Any?> = executeRequest(buildRequest("GET", "/admin/wheel/config"))
    /**
     * Calls executeWithHostFallback directly, so there is no 401 refresh, and any failure gives an
     * empty list.
     */
    @Keep fun getAdminWheelPrizes(): List<Map<String, Any?>> = try {
        val resp = executeWithHostFallback(buildRequest("GET", "/admin/wheel/prizes"))
        val body = resp.body?.string() ?: ""
        if (resp.isSuccessful) (gson.fromJson(body, ArrayList::class.java) as? List<Map<String, Any?>>) ?: emptyList()
        else emptyList()
    } catch (e: Exception) { emptyList() }
    /**
     * PUT replaces the configuration with the given map.
     */
    @Keep fun updateAdminWheelConfig(data: Map<String, Any?>): Map<String, Any?> = executeRequest(buildRequest("PUT", "/admin/wheel/config", buildJsonBody(data)))

    /**
     * Only is_active is sent, so other template fields stay as they are.
     */
    @Keep fun togglePromoTemplate(templateId: Int, isActive: Boolean): Map<String, Any?> =
        executeRequest(buildRequest("PATCH", "/admin/promo-offers/templates/$templateId", buildJsonBody(mapOf("is_active" to isActive))))

    // ── Polls ──
    @Keep fun answerPollQuestion(pollId: Int, questionId: Int, optionId: Int): Map<String, Any?> =
        executeRequest(buildRequest("POST", "/polls/$pollId/questions/$questionId/answer", buildJsonBody(mapOf("option_id" to optionId))))

    /**
     * A bodiless POST, so the body sent is {}.
     */
    @Keep fun startPoll(pollId: Int): Map<String, Any?> =
        executeRequest(buildRequest("POST", "/polls/$pollId/start"))

    /**
     * A bodiless POST, so the body sent is {}.
     */
    @Keep fun approveWithdrawal(withdrawalId: Int): Map<String, Any?> =
        executeRequest(buildRequest("POST", "/admin/withdrawals/$withdrawalId/approve"))

    /**
     * The rejection reason travels in the JSON body.
     */
    @Keep fun rejectWithdrawal(withdrawalId: Int, reason: String): Map<String, Any?> =
        executeRequest(buildRequest("POST", "/admin/withdrawals/$withdrawalId/reject", buildJsonBody(mapOf("reason" to reason))))

    /**
     * A bodiless POST, so the body sent is {}.
     */
    @Keep fun completeWithdrawal(withdrawalId: Int): Map<String, Any?> =
        executeRequest(buildRequest("POST", "/admin/withdrawals/$withdrawalId/complete"))

    /**
     * Each call flips the server-side state; no body is sent.
     */
    @Keep fun toggleAdminServer(serverId: Int): Map<String, Any?> =
        executeRequest(buildRequest("POST", "/admin/servers/$serverId/toggle"))
}
