// Stands for the cabinet server's bonus part: promo codes (/promocode/...), promo offers (/promo/...), the
// referral programme (/referral/..., /auth/referral/apply), the daily wheel (/wheel/...), contests
// (/contests/...) and gift subscriptions (/gift/...). Its rules: a promo code is used once per account, an
// offer is claimed once, a referral code is set once and never one's own, one spin a day with the prize
// drawn by the configured weights and credited, a gift is paid from the balance and activated by its
// recipient only. Its starting data is the "bonus" block of seed.json.
package stubs.server

import java.security.SecureRandom
import java.time.LocalDate
import java.time.ZoneOffset

object BonusDomain : Domain {
    private val random = SecureRandom()

    override fun register(r: Router) {
        promo(r)
        referral(r)
        wheel(r)
        contests(r)
        gifts(r)
    }

    private fun promo(r: Router) {
        r.post("$API/promocode/activate") { c ->
            val acc = c.account()
            val b = c.state.bonus
            val p = b.promocodes.find { it.code.equals(c.string("code"), ignoreCase = true) } ?: throw HttpError(404, "Promocode not found")
            if (p.validUntil in 1..now()) throw HttpError(400, "Promocode expired")
            if (b.promocodeUses.any { it.accountId == acc.id && it.code == p.code }) throw HttpError(400, "Promocode already used")
            if (p.bonusDays > 0) c.state.addDays(acc, p.bonusDays)
            if (p.balanceKopeks > 0) c.state.credit(acc, p.balanceKopeks, "promocode", "Промокод ${p.code}")
            b.promocodeUses += PromocodeUse(acc.id, p.code)
            mapOf("success" to true, "code" to p.code, "title" to p.title, "bonus_days" to p.bonusDays, "balance_kopeks" to p.balanceKopeks)
        }

        r.get("$API/promocode/my") { c ->
            val acc = c.account()
            val b = c.state.bonus
            val items = b.promocodeUses.filter { it.accountId == acc.id }.sortedByDescending { it.usedAt }.map { u ->
                val p = b.promocodes.first { it.code == u.code }
                // For every used code, this stub fixes is_active as false and valid_until as null,
                // whatever the promocode's own validUntil.
                mapOf("code" to p.code, "title" to p.title, "used_at" to iso(u.usedAt), "is_active" to false, "valid_until" to null)
            }
            mapOf("items" to items, "total" to items.size)
        }

        r.get("$API/promo/offers") { c ->
            val acc = c.account()
            c.state.bonus.offers.map { o ->
                mapOf("id" to o.id, "notification_type" to o.notificationType, "effect_type" to o.effectType,
                    "discount_percent" to o.discountPercent, "is_claimed" to (acc.id in o.claimedBy),
                    "is_active" to (o.expiresAt > now()), "expires_at" to iso(o.expiresAt))
            }
        }

        r.post("$API/promo/claim") { c ->
            val acc = c.account()
            val o = c.state.bonus.offers.find { it.id == c.int("offer_id") } ?: throw HttpError(404, "Offer not found")
            if (acc.id in o.claimedBy) throw HttpError(400, "Offer already claimed")
            if (o.expiresAt <= now()) throw HttpError(400, "Offer expired")
            o.claimedBy += acc.id
            mapOf("success" to true, "offer_id" to o.id, "discount_percent" to o.discountPercent)
        }
    }

    private fun referral(r: Router) {
        r.get("$API/referral") { c ->
            val acc = c.account()
            val invited = c.state.accounts.filter { it.referredBy == acc.id }
            mapOf("referral_code" to acc.referralCode, "referral_link" to "https://cabinet.vpn-service.example/r/${acc.referralCode}",
                "invited_count" to invited.size, "commission_percent" to c.state.bonus.commissionPercent)
        }

        r.get("$API/referral/my-referrer") { c ->
            val ref = c.account().referredBy?.let { c.state.account(it) }
            mapOf("has_referrer" to (ref != null), "referrer_name" to ref?.let { it.firstName ?: it.username })
        }

        val applyCode = { c: Call ->
            val acc = c.account()
            val code = c.string("code")
            if (acc.referredBy != null) throw HttpError(400, "Referrer already set")
            if (code.equals(acc.referralCode, ignoreCase = true)) throw HttpError(400, "You cannot use your own referral code")
            val ref = c.state.accounts.find { it.referralCode.equals(code, ignoreCase = true) } ?: throw HttpError(404, "Referral code not found")
            acc.referredBy = ref.id
            mapOf("success" to true, "referrer_name" to (ref.firstName ?: ref.username))
        }
        r.post("$API/referral/apply-code", handler = applyCode)
        r.post("$API/auth/referral/apply", handler = applyCode)
    }

    private fun wheel(r: Router) {
        r.get("$API/wheel/config") { c ->
            val acc = c.account()
            // The user's wheel reads only Bonus.wheel from seed.json. Settings changed through the
            // admin wheel endpoints live in AdminData.wheelConfig and do not reach this config.
            // is_enabled is fixed true in this stub.
            val w = c.state.bonus.wheel
            val today = spinsToday(c.state, acc)
            mapOf("is_enabled" to true, "daily_limit" to w.dailyLimit, "user_spins_today" to today,
                "spins_left" to maxOf(0, w.dailyLimit - today), "can_spin" to (today < w.dailyLimit),
                "prizes" to w.prizes.map { p -> mapOf("id" to p.id, "label" to p.label, "emoji" to p.emoji, "type" to p.type, "value" to p.value) })
        }

        r.post("$API/wheel/spin") { c ->
            val acc = c.account()
            val w = c.state.bonus.wheel
            // payment_type is only checked against the known values. Whatever the type, the spin
            // charges the account nothing in this stub.
            if (c.optString("payment_type") !in setOf(null, "subscription_days", "stars")) throw HttpError(422, "Unknown payment type")
            if (spinsToday(c.state, acc) >= w.dailyLimit) throw HttpError(400, "Daily spin limit reached")
            // The prize by the weights: a point on [0, total) falls into one prize's share.
            var point = random.nextInt(w.prizes.sumOf { it.weight })
            val prize = w.prizes.first { point -= it.weight; point < 0 }
            when (prize.type) {
                "balance" -> c.state.credit(acc, prize.value.toLong(), "wheel", "Колесо удачи: ${prize.label}")
                "subscription_days" -> c.state.addDays(acc, prize.value)
            }
            w.spins += Spin(acc.id, prize.id)
            mapOf("success" to true, "prize_id" to prize.id, "sector_index" to w.prizes.indexOf(prize), "prize_label" to prize.label,
                "prize_type" to prize.type, "prize_value" to prize.value, "emoji" to prize.emoji, "balance_kopeks" to acc.balanceKopeks)
        }

        r.get("$API/wheel/history") { c ->
            val acc = c.account()
            val w = c.state.bonus.wheel
            val items = w.spins.filter { it.accountId == acc.id }.sortedByDescending { it.createdAt }.map { s ->
                val p = w.prizes.first { it.id == s.prizeId }
                mapOf("prize_label" to p.label, "prize_type" to p.type, "prize_value" to p.value, "emoji" to p.emoji, "created_at" to iso(s.createdAt))
            }
            mapOf("items" to items, "total" to items.size)
        }
    }

    private fun spinsToday(state: StubState, acc: Account): Int {
        val dayStart = LocalDate.now(ZoneOffset.UTC).atStartOfDay().toEpochSecond(ZoneOffset.UTC)
        return state.bonus.wheel.spins.count { it.accountId == acc.id && it.createdAt >= dayStart }
    }

    private fun contests(r: Router) {
        fun view(state: StubState, k: Contest, acc: Account): Map<String, Any?> {
            val right = k.answers.filterValues { it == k.correct }.keys.toList()
            return mapOf("id" to k.id, "title" to k.title, "description" to k.description, "prize" to k.prize,
                "ends_at" to iso(k.endsAt), "is_active" to (k.endsAt > now()), "question" to k.question, "options" to k.options,
                "my_answer" to k.answers[acc.id], "participants_count" to k.participants + k.answers.size,
                "my_place" to right.indexOf(acc.id).takeIf { it >= 0 }?.plus(1),
                "winner_name" to (k.winnerName ?: right.firstOrNull()?.let { state.account(it)?.firstName }))
        }

        r.get("$API/contests") { c ->
            val acc = c.account()
            c.state.bonus.contests.filter { it.endsAt > now() }.map { view(c.state, it, acc) }
        }

        r.get("$API/contests/history") { c ->
            val acc = c.account()
            val limit = c.query["limit"]?.toIntOrNull() ?: 15
            c.state.bonus.contests.filter { it.endsAt <= now() }.sortedByDescending { it.endsAt }.take(limit).map { view(c.state, it, acc) }
        }

        // The running referral contest: who invited the most; a literal null when none runs.
        r.get("$API/contests/referral") { c ->
            val acc = c.account()
            val k = c.state.bonus.referralContest?.takeIf { it.endsAt > now() } ?: return@get Reply(200, "null".toByteArray())
            val leaders = c.state.accounts.map { a -> a to c.state.accounts.count { it.referredBy == a.id } }
                .filter { it.second > 0 }.sortedByDescending { it.second }
            mapOf("id" to k.id, "title" to k.title, "prize" to k.prize, "ends_at" to iso(k.endsAt),
                "my_invites" to c.state.accounts.count { it.referredBy == acc.id },
                "my_place" to leaders.indexOfFirst { it.first === acc }.takeIf { it >= 0 }?.plus(1),
                "leaders" to leaders.take(5).map { (a, n) -> mapOf("name" to (a.firstName ?: a.username), "invites" to n) })
        }

        r.get("$API/contests/referral/history") { c ->
            c.account()
            c.state.bonus.referralContestHistory.map { h ->
                mapOf("id" to h.id, "title" to h.title, "ended_at" to iso(h.endedAt), "winner_name" to h.winnerName, "winner_invites" to h.winnerInvites)
            }
        }

        r.get("$API/contests/{id}") { c ->
            val acc = c.account()
            view(c.state, contest(c, c.params["id"]), acc)
        }

        r.post("$API/contests/{id}/answer") { c ->
            val acc = c.account()
            val k = contest(c, c.params["id"])
            val answer = c.string("answer")
            if (k.endsAt <= now()) throw HttpError(400, "Contest is over")
            if (acc.id in k.answers) throw HttpError(400, "Already answered")
            if (answer !in k.options) throw HttpError(422, "Unknown answer")
            k.answers[acc.id] = answer
            mapOf("success" to true, "correct" to (answer == k.correct))
        }
    }

    private fun contest(c: Call, id: String?): Contest =
        c.state.bonus.contests.find { it.id.toString() == id } ?: throw HttpError(404, "Contest not found")

    private fun gifts(r: Router) {
        r.get("$API/gift/config") { c ->
            val acc = c.account()
            // In this stub, is_enabled and the two recipient types are fixed values, not settings.
            mapOf("is_enabled" to true, "balance_kopeks" to acc.balanceKopeks, "recipient_types" to listOf("email", "telegram"),
                "tariffs" to c.state.bonus.giftTariffs.map { t ->
                    mapOf("id" to t.id, "name" to t.name, "periods" to t.periods.map { mapOf("days" to it.days, "price_kopeks" to it.priceKopeks) })
                })
        }

        r.get("$API/gift/check-recipient") { c ->
            val acc = c.account()
            val to = recipient(c.state, c.query["recipient_type"], c.query["recipient_value"])
            mapOf("found" to (to != null), "is_self" to (to === acc), "display_name" to to?.let { it.firstName ?: it.username })
        }

        r.post("$API/gift/purchase") { c ->
            val acc = c.account()
            // This stub only serves payment from the balance; any other payment_mode gets a 400
            // before any tariff or recipient is looked up.
            if (c.string("payment_mode") != "balance") throw HttpError(400, "Unsupported payment mode")
            val t = c.state.bonus.giftTariffs.find { it.id == c.int("tariff_id") } ?: throw HttpError(404, "Tariff not found")
            val period = t.periods.find { it.days == c.int("period_days") } ?: throw HttpError(422, "Unknown period")
            val to = recipient(c.state, c.string("recipient_type"), c.optString("recipient_value")) ?: throw HttpError(404, "Recipient not found")
            if (to === acc) throw HttpError(400, "You cannot gift to yourself")
            c.state.charge(acc, period.priceKopeks, "gift", "Подарок: ${t.name}, ${period.days} дн.")
            val g = Gift(c.state.nextId(), b64(ByteArray(12).also { random.nextBytes(it) }), acc.id, to.id, t.id, t.name,
                period.days, period.priceKopeks, c.optString("gift_message"))
            c.state.bonus.gifts += g
            purchase(c.state, g)
        }

        r.get("$API/gift/purchase/{id}") { c ->
            val acc = c.account()
            purchase(c.state, c.state.bonus.gifts.find { it.purchaseId.toString() == c.params["id"] && it.senderId == acc.id }
                ?: throw HttpError(404, "Purchase not found"))
        }

        r.get("$API/gift/sent") { c ->
            val acc = c.account()
            mapOf("items" to c.state.bonus.gifts.filter { it.senderId == acc.id }.map { purchase(c.state, it) })
        }

        r.get("$API/gift/pending") { c ->
            val acc = c.account()
            c.state.bonus.gifts.filter { it.recipientId == acc.id && it.status == "pending" }.map { g ->
                val from = c.state.account(g.senderId)
                mapOf("token" to g.token, "sender_display" to (from?.firstName ?: from?.username), "period_days" to g.periodDays,
                    "tariff_name" to g.tariffName, "gift_message" to g.message, "created_at" to iso(g.createdAt))
            }
        }

        r.post("$API/gift/{token}/activate") { c ->
            val acc = c.account()
            val g = c.state.bonus.gifts.find { it.token == c.params["token"] } ?: throw HttpError(404, "Gift not found")
            if (g.recipientId != acc.id) throw HttpError(403, "This gift is not for you")
            if (g.status != "pending") throw HttpError(400, "Gift cannot be activated")
            // The gift's tariff is passed on, but addDays only uses it when the recipient has no
            // subscription yet. An existing subscription keeps its tariff and only gains the days.
            c.state.addDays(acc, g.periodDays, g.tariffId, g.tariffName)
            g.status = "activated"
            mapOf("success" to true, "tariff_name" to g.tariffName, "period_days" to g.periodDays)
        }
    }

    /** The account a gift goes to: by e-mail, or by Telegram username or id. */
    private fun recipient(state: StubState, type: String?, value: String?): Account? {
        val v = value?.trim()?.removePrefix("@")?.takeIf { it.isNotEmpty() } ?: throw HttpError(422, "Recipient is required")
        return when (type) {
            "email" -> state.account(v)
            "telegram" -> state.accounts.find { it.username.equals(v, ignoreCase = true) || it.telegramId?.toString() == v }
            else -> throw HttpError(422, "Unknown recipient type")
        }
    }

    private fun purchase(state: StubState, g: Gift): Map<String, Any?> {
        val to = state.account(g.recipientId)
        return mapOf("success" to true, "purchase_id" to g.purchaseId, "status" to if (g.status == "pending") "delivered" else g.status,
            "gift_code" to g.token, "recipient_display" to (to?.firstName ?: to?.username), "tariff_name" to g.tariffName,
            "period_days" to g.periodDays, "price_kopeks" to g.priceKopeks)
    }
}

/** Adds [days] to [acc]'s subscription, starting a new one when it has none; an ended one restarts today. */
fun StubState.addDays(acc: Account, days: Int, tariffId: Int? = null, tariffName: String? = null) {
    val s = acc.subscription ?: Subscription(nextId(), tariffId, tariffName ?: "").also { acc.subscription = it }
    s.endsAt = maxOf(s.endsAt, now()) + days * 86_400L
}

// ── The bonus data: seed.json's "bonus" block; times there are days from the load ──

class Bonus(
    var commissionPercent: Int = 0,
    var promocodes: MutableList<Promocode> = mutableListOf(),
    var offers: MutableList<PromoOffer> = mutableListOf(),
    var wheel: Wheel = Wheel(),
    var contests: MutableList<Contest> = mutableListOf(),
    var referralContest: Contest? = null,
    var referralContestHistory: MutableList<PastReferralContest> = mutableListOf(),
    var giftTariffs: MutableList<GiftTariff> = mutableListOf(),
    var promocodeUses: MutableList<PromocodeUse> = mutableListOf(),
    var gifts: MutableList<Gift> = mutableListOf(),
) {
    /** Turns the seed's day counts into times. */
    fun start(): Bonus = apply {
        fun at(days: Int?) = days?.let { now() + it * 86_400L } ?: 0L
        promocodes.forEach { it.validUntil = at(it.validDays) }
        offers.forEach { it.expiresAt = at(it.expiresInDays) }
        (contests + listOfNotNull(referralContest)).forEach { it.endsAt = at(it.endsInDays) }
        referralContestHistory.forEach { it.endedAt = at(it.endedInDays) }
    }
}

/** A code gives [bonusDays] of subscription and/or [balanceKopeks]; [validDays] null never ends. */
class Promocode(var code: String = "", var title: String = "", var bonusDays: Int = 0, var balanceKopeks: Long = 0,
                var validDays: Int? = null, var validUntil: Long = 0)

class PromocodeUse(var accountId: Int = 0, var code: String = "", var usedAt: Long = now())

class PromoOffer(var id: Int = 0, var notificationType: String = "", var effectType: String = "", var discountPercent: Int = 0,
                 var expiresInDays: Int? = null, var expiresAt: Long = 0, var claimedBy: MutableSet<Int> = mutableSetOf())

/** A prize of the wheel: [type] "balance" ([value] kopeks), "subscription_days" ([value] days) or "nothing". */
class WheelPrize(var id: Int = 0, var label: String = "", var emoji: String = "", var type: String = "nothing", var value: Int = 0, var weight: Int = 1)

class Spin(var accountId: Int = 0, var prizeId: Int = 0, var createdAt: Long = now())

class Wheel(var dailyLimit: Int = 1, var prizes: MutableList<WheelPrize> = mutableListOf(), var spins: MutableList<Spin> = mutableListOf())

/** A contest: a question with [options], answered once per account, open until [endsAt]. */
class Contest(
    var id: Int = 0, var title: String = "", var description: String = "", var prize: String = "",
    var endsInDays: Int? = null, var endsAt: Long = 0, var question: String = "", var options: List<String> = emptyList(),
    var correct: String = "", var participants: Int = 0, var winnerName: String? = null,
    var answers: MutableMap<Int, String> = mutableMapOf(),
)

class PastReferralContest(var id: Int = 0, var title: String = "", var endedInDays: Int? = null, var endedAt: Long = 0,
                          var winnerName: String = "", var winnerInvites: Int = 0)

class GiftPeriod(var days: Int = 0, var priceKopeks: Long = 0)

class GiftTariff(var id: Int = 0, var name: String = "", var periods: List<GiftPeriod> = emptyList())

class Gift(
    var purchaseId: Int = 0, var token: String = "", var senderId: Int = 0, var recipientId: Int = 0, var tariffId: Int = 0,
    var tariffName: String = "", var periodDays: Int = 0, var priceKopeks: Long = 0, var message: String? = null,
    var status: String = "pending", var createdAt: Long = now(),
)
