// Stands for the cabinet server's notifications (/api/cabinet/notifications...): the history of the
// notices it sent a user, the user's category switches, the admin feed (payments, charges and
// registrations of all users, from the accounts of StubState) and the FCM token each device registers
// (/api/cabinet/devices/fcm-token). Google's messaging server is not rebuilt: the tokens are only
// recorded. A notice is added by a test or example through StubState.notices.add(...), as the server's
// own jobs (expiry warnings, low balance, offers) would add it.
package stubs.server

import java.util.WeakHashMap

class Notice(val id: Int, val accountId: Int, val type: String, val title: String, val text: String, val ts: Long)

class Notices(private val state: StubState) {
    val items = mutableListOf<Notice>()
    /** Category switches per account id; a missing key counts as on. */
    val settings = mutableMapOf<Int, MutableMap<String, Boolean>>()
    /** Registered FCM tokens: account id -> (hwid -> token). */
    val fcmTokens = mutableMapOf<Int, MutableMap<String, String>>()

    /** A notice sent to [acc] at [ts] (epoch seconds). */
    fun add(acc: Account, type: String, title: String, text: String, ts: Long = now()): Notice =
        Notice(state.nextId(), acc.id, type, title, text, ts).also { items += it }

    fun history(acc: Account): List<Map<String, Any?>> = items.filter { it.accountId == acc.id }.sortedByDescending { it.ts }
        .map { mapOf("id" to it.id, "type" to it.type, "title" to it.title, "text" to it.text, "created_at_ts" to it.ts, "created_at" to iso(it.ts)) }

    fun settings(acc: Account): MutableMap<String, Boolean> =
        settings.getOrPut(acc.id) { CATEGORIES.associateWith { true }.toMutableMap() }

    /** Every user's payments, charges and registrations, newest first. */
    fun adminFeed(): List<Map<String, Any?>> {
        val events = mutableListOf<Map<String, Any?>>()
        for (a in state.accounts) {
            val who = a.email ?: a.username ?: "id ${a.id}"
            events += mapOf("type" to "registration", "title" to "Регистрация", "message" to "Новый пользователь: $who", "created_at_ts" to a.createdAt)
            for (t in a.transactions) {
                val title = if (t.amountKopeks >= 0) "Платёж" else "Списание"
                events += mapOf("type" to t.type, "title" to title, "message" to "$who: ${t.amountKopeks / 100.0} ₽ · ${t.description}", "created_at_ts" to t.createdAt)
            }
        }
        return events.sortedByDescending { it["created_at_ts"] as Long }
    }

    companion object {
        val CATEGORIES = listOf("traffic_warning_enabled", "subscription_expiry_enabled", "balance_low_enabled", "promo_offers_enabled", "news_enabled")
    }
}

private val noticesByState = WeakHashMap<StubState, Notices>()

/** The notification part of the server's state; a reset of the state starts a new one. */
val StubState.notices: Notices get() = synchronized(noticesByState) { noticesByState.getOrPut(this) { Notices(this) } }

object NotifyDomain : Domain {
    override fun register(r: Router) {
        r.get("$API/notifications") { c -> c.state.notices.settings(c.account()) }

        r.patch("$API/notifications") { c ->
            val settings = c.state.notices.settings(c.account())
            for ((k, v) in c.body) {
                if (k !in Notices.CATEGORIES) throw HttpError(422, "Unknown setting '$k'")
                settings[k] = v as? Boolean ?: throw HttpError(422, "Setting '$k' must be a boolean")
            }
            settings
        }

        r.get("$API/notifications/history") { c -> mapOf("notifications" to c.state.notices.history(c.account())) }

        r.get("$API/notifications/admin-feed") { c ->
            val acc = c.account()
            if (acc.roleLevel <= 0) mapOf("is_admin" to false, "notifications" to emptyList<Any>())
            else mapOf("is_admin" to true, "notifications" to c.state.notices.adminFeed())
        }

        r.post("$API/devices/fcm-token") { c ->
            val acc = c.account()
            c.state.notices.fcmTokens.getOrPut(acc.id) { mutableMapOf() }[c.string("hwid")] = c.string("fcm_token")
            mapOf("success" to true)
        }
    }
}
