// Stands for the cabinet server's database: accounts, sessions, subscriptions, devices, money and the
// mail it sends, kept in memory and started from stubs/server/seed.json. Every domain file reads and
// changes this one state; handlers run one at a time under its lock.
package stubs.server

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import java.io.File
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

class Account(
    var id: Int = 0,
    var email: String? = null,
    /** Plain only in seed.json; replaced by [passwordHash] on load. */
    var password: String? = null,
    var passwordHash: String? = null,
    var firstName: String? = null,
    var username: String? = null,
    var telegramId: Long? = null,
    var authType: String = "email",
    var emailVerified: Boolean = false,
    var roleLevel: Int = 0,
    var balanceKopeks: Long = 0,
    var blocked: Boolean = false,
    var referralCode: String? = null,
    var referredBy: Int? = null,
    var createdAt: Long = now(),
    var subscription: Subscription? = null,
    var devices: MutableList<Device> = mutableListOf(),
    var transactions: MutableList<Transaction> = mutableListOf(),
    /** Cards the gateway keeps for the account; [recurringActive] once a recurring payment is bound. */
    var savedCards: MutableList<SavedCard> = mutableListOf(),
    var recurringActive: Boolean = false,
) {
    fun changePassword(plain: String) {
        val salt = ByteArray(16).also { SecureRandom().nextBytes(it) }
        passwordHash = b64(salt) + ":" + b64(pbkdf2(plain, salt))
        password = null
    }

    fun checkPassword(plain: String): Boolean {
        val (salt, hash) = passwordHash?.split(':') ?: return false
        return java.security.MessageDigest.isEqual(pbkdf2(plain, unb64(salt)), unb64(hash))
    }

    private fun pbkdf2(plain: String, salt: ByteArray): ByteArray = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        .generateSecret(PBEKeySpec(plain.toCharArray(), salt, 10_000, 256)).encoded
}

class Subscription(
    var id: Int = 0,
    var tariffId: Int? = null,
    var tariffName: String = "",
    /** Epoch seconds; seed.json gives [daysLeft] instead, counted from load. */
    var endsAt: Long = 0,
    var daysLeft: Int? = null,
    var isTrial: Boolean = false,
    var deviceLimit: Int = 1,
    var priceKopeks: Long = 0,
    var autopayEnabled: Boolean = false,
) {
    /** Whole days left, a started day counting as one; 0 once it has ended. */
    fun remainingDays(): Int = maxOf(0L, (endsAt - now() + 86_399) / 86_400).toInt()
}

class Device(var hwid: String = "", var deviceModel: String = "", var platform: String = "", var name: String? = null, var createdAt: Long = now())

/** One balance movement: [amountKopeks] >= 0 credits, < 0 charges. */
class Transaction(
    var id: Int = 0,
    var type: String = "",
    var amountKopeks: Long = 0,
    var description: String = "",
    var status: String = "completed",
    var createdAt: Long = now(),
    /** The microseconds within [createdAt]'s second: the list sends created_at to the microsecond. */
    var micros: Int = Instant.now().nano / 1000,
)

/** A payment through the gateway: its stand-in never pays; only a test may call [StubState.markPaid]. */
class Payment(var id: Int = 0, var accountId: Int = 0, var amountKopeks: Long = 0, var method: String = "", var status: String = "pending",
    /** "topup", or "autopay": the first charge of a recurring payment, which binds it once paid. */
    var purpose: String = "topup")

class DeepLink(val token: String, val expiresAt: Long, var accountId: Int? = null)

/** A mail the server sent; the verification [token] is what the link in it carries. */
class Mail(val to: String, val subject: String, val token: String)

class Seed(var accounts: MutableList<Account> = mutableListOf(), var bootstrapLinks: List<String> = emptyList(), var tariffs: List<Tariff> = emptyList(), var bonus: Bonus = Bonus())

class StubState(seed: Seed) {
    val accounts: MutableList<Account> = seed.accounts
    val bootstrapLinks = seed.bootstrapLinks
    val tariffs = seed.tariffs
    /** Pairing codes by code, and TV pairing sessions by id (see PairDomain). */
    val pairCodes = mutableMapOf<String, PairCode>()
    val tvSessions = mutableMapOf<String, TvSession>()
    /** Promo codes, offers, the wheel, contests and gifts (BonusDomain). */
    val bonus: Bonus = seed.bonus.start()
    /** Refresh token -> account id; each is used once (rotation). */
    val refreshTokens = mutableMapOf<String, Int>()
    val deepLinks = mutableMapOf<String, DeepLink>()
    val payments = mutableListOf<Payment>()
    /** Every mail sent, oldest first. */
    val outbox = mutableListOf<Mail>()
    /** The support desk (tickets, FAQ, legal documents, photos): server/support.json. */
    val support: Support by lazy { Support.load(File(StubServer.dir, "server"), this) }
    /** What only the admin screens manage (servers, nodes, withdrawals, ...): server/admin.json. */
    val admin: AdminData by lazy { AdminData.load(File(StubServer.dir, "server/admin.json")) }
    private val verifyTokens = mutableMapOf<String, Int>()
    private val secret = ByteArray(32).also { SecureRandom().nextBytes(it) }
    private var lastId = 0

    init {
        accounts.forEach { a ->
            a.password?.let { a.changePassword(it) }
            a.subscription?.let { s -> s.daysLeft?.let { s.endsAt = now() + it * 86_400L; s.daysLeft = null } }
        }
        lastId = accounts.maxOfOrNull { it.id } ?: 0
        accounts.forEach { a -> a.subscription?.takeIf { it.id == 0 }?.id = nextId() }
    }

    /** A new id for accounts, subscriptions, transactions, payments, ... */
    fun nextId(): Int = ++lastId

    fun account(email: String): Account? = accounts.find { it.email.equals(email.trim(), ignoreCase = true) }
    fun account(id: Int): Account? = accounts.find { it.id == id }

    fun addAccount(acc: Account): Account {
        acc.id = nextId()
        if (acc.referralCode == null) acc.referralCode = "REF${acc.id}"
        accounts += acc
        return acc
    }

    // ── Tokens: JWT-shaped access tokens (HS256, claims sub, role_level, exp), opaque refresh tokens ──

    fun accessToken(acc: Account, ttlSeconds: Long = ACCESS_TTL): String {
        val head = b64("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val claims = mapOf("sub" to acc.id.toString(), "role_level" to acc.roleLevel, "iat" to now(), "exp" to now() + ttlSeconds)
        val body = b64(json.toJson(claims).toByteArray())
        return "$head.$body.${sign("$head.$body")}"
    }

    fun accountOfAccessToken(token: String?): Account? {
        val parts = token?.split('.') ?: return null
        if (parts.size != 3 || sign(parts[0] + "." + parts[1]) != parts[2]) return null
        val claims = runCatching { json.fromJson(String(unb64(parts[1])), Map::class.java) }.getOrNull() ?: return null
        if (((claims["exp"] as? Number)?.toLong() ?: 0) <= now()) return null
        return (claims["sub"] as? String)?.toIntOrNull()?.let { account(it) }
    }

    /** Tokens for [acc], as /auth/refresh answers them. */
    fun tokens(acc: Account): MutableMap<String, Any?> {
        val refresh = b64(ByteArray(32).also { SecureRandom().nextBytes(it) })
        refreshTokens[refresh] = acc.id
        return mutableMapOf("access_token" to accessToken(acc), "refresh_token" to refresh, "token_type" to "bearer", "expires_in" to ACCESS_TTL)
    }

    /** A login answer: tokens and the user. */
    fun session(acc: Account): Map<String, Any?> = tokens(acc).apply { put("user", user(acc)) }

    /** Rotates [refreshToken]: the old one stops working; null when it is unknown or its account is gone. */
    fun refresh(refreshToken: String): Map<String, Any?>? {
        val acc = refreshTokens.remove(refreshToken)?.let { account(it) } ?: return null
        if (acc.blocked) throw HttpError(403, "User is blocked")
        return tokens(acc)
    }

    /** Ends every session of [acc] (refresh tokens; access tokens run out by themselves). */
    fun revokeSessions(acc: Account) = refreshTokens.values.removeAll { it == acc.id }

    // ── Deep-link login: the app asks for a token, Telegram's bot approves it, the app polls ──

    fun newDeepLink(): DeepLink = DeepLink(randomToken(), now() + DEEPLINK_TTL).also { deepLinks[it.token] = it }

    /**
     * Stands for the user confirming [token] in Telegram's bot: signs in the account of [telegramId],
     * creating it on first sign-in. Called by tests and examples, never by the app.
     */
    fun approveDeepLink(token: String, telegramId: Long, firstName: String = "Telegram user"): Account {
        val link = deepLinks[token] ?: throw IllegalArgumentException("unknown deep-link token")
        val acc = accounts.find { it.telegramId == telegramId }
            ?: addAccount(Account(telegramId = telegramId, firstName = firstName, authType = "telegram"))
        link.accountId = acc.id
        return acc
    }

    // ── E-mail verification: the sent mail carries a token that /auth/email/verify takes ──

    fun sendVerification(acc: Account) {
        val token = randomToken()
        verifyTokens[token] = acc.id
        outbox += Mail(acc.email!!, "Confirm your e-mail", token)
    }

    /** The token of the last verification mail sent to [email]. */
    fun verificationToken(email: String): String? =
        outbox.lastOrNull { it.to.equals(email, ignoreCase = true) }?.token

    fun verifyEmail(token: String): Account? =
        verifyTokens.remove(token)?.let { account(it) }?.also { it.emailVerified = true }

    // ── Money (kopeks) ──

    fun credit(acc: Account, kopeks: Long, type: String, description: String): Transaction {
        acc.balanceKopeks += kopeks
        return Transaction(nextId(), type, kopeks, description).also { acc.transactions += it }
    }

    /** Takes [kopeks] from the balance; 402 when it is short. */
    fun charge(acc: Account, kopeks: Long, type: String, description: String): Transaction {
        if (acc.balanceKopeks < kopeks) throw HttpError(402, "Insufficient balance")
        return credit(acc, -kopeks, type, description)
    }

    /** Test only: the gateway reports [paymentId] paid, which credits the balance. */
    fun markPaid(paymentId: Int) {
        val p = payments.first { it.id == paymentId }
        if (p.status == "paid") return
        p.status = "paid"
        val acc = account(p.accountId)!!
        credit(acc, p.amountKopeks, "deposit", "Пополнение баланса (${p.method})")
        if (p.purpose == "autopay") acc.recurringActive = true
    }

    // ── JSON shapes shared by the domains ──

    fun user(acc: Account): Map<String, Any?> = mapOf(
        "id" to acc.id, "email" to acc.email, "first_name" to acc.firstName, "username" to acc.username,
        "telegram_id" to acc.telegramId, "auth_type" to acc.authType, "email_verified" to acc.emailVerified,
        "balance_kopeks" to acc.balanceKopeks, "referral_code" to acc.referralCode, "role_level" to acc.roleLevel,
        "created_at" to iso(acc.createdAt),
    )

    fun subscription(s: Subscription): Map<String, Any?> {
        val days = s.remainingDays()
        return mapOf(
            "id" to s.id, "status" to if (days <= 0) "expired" else if (s.isTrial) "trial" else "active",
            "is_active" to (days > 0), "is_trial" to s.isTrial, "days_left" to days, "end_date" to iso(s.endsAt),
            "tariff_id" to s.tariffId, "tariff_name" to s.tariffName,
            "tariff" to mapOf("id" to s.tariffId, "name" to s.tariffName, "device_limit" to s.deviceLimit, "price_kopeks" to s.priceKopeks),
            "device_limit" to s.deviceLimit, "autopay_enabled" to s.autopayEnabled, "price_kopeks" to s.priceKopeks,
        )
    }

    companion object {
        const val ACCESS_TTL = 15 * 60L
        const val DEEPLINK_TTL = 5 * 60L

        private val seedJson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()

        fun load(file: File): StubState = StubState(seedJson.fromJson(file.readText(), Seed::class.java))
    }

    private fun sign(data: String): String =
        b64(Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }.doFinal(data.toByteArray()))

    private fun randomToken(): String = b64(ByteArray(24).also { SecureRandom().nextBytes(it) })
}

fun now(): Long = Instant.now().epochSecond
fun iso(epochSeconds: Long): String = Instant.ofEpochSecond(epochSeconds).toString()
fun b64(bytes: ByteArray): String = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
fun unb64(text: String): ByteArray = Base64.getUrlDecoder().decode(text)
