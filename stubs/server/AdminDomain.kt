// Stands for the admin part of the cabinet server (/api/cabinet/admin/...): it acts on the same
// accounts, subscriptions, balances, devices and tickets as the user endpoints, and refuses a token
// whose role_level is 0. What only admins manage (servers, the panel's nodes, withdrawals, promo
// offers, the wheel's settings, the system info) starts from stubs/server/admin.json. The node panel
// commands other machines and is not rebuilt: a node command is recorded in AdminData.nodeCommands and
// answered. Pushes to a user are recorded in Support.pushes (FCM is not rebuilt either).
package stubs.server

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import java.io.File

class AdminData(
    var systemInfo: MutableMap<String, Any?> = mutableMapOf(),
    var servers: MutableList<MutableMap<String, Any?>> = mutableListOf(),
    var nodes: MutableList<MutableMap<String, Any?>> = mutableListOf(),
    var withdrawals: MutableList<MutableMap<String, Any?>> = mutableListOf(),
    var promoOffers: MutableList<MutableMap<String, Any?>> = mutableListOf(),
    var promoTemplates: MutableList<MutableMap<String, Any?>> = mutableListOf(),
    var wheelConfig: MutableMap<String, Any?> = mutableMapOf(),
    var wheelPrizes: MutableList<MutableMap<String, Any?>> = mutableListOf(),
) {
    /** Every node command received, oldest first: (node uuid or "all", action). */
    @Transient val nodeCommands = mutableListOf<Pair<String, String>>()
    @Transient val broadcasts = mutableListOf<MutableMap<String, Any?>>()

    companion object {
        private val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()

        fun load(file: File): AdminData = gson.fromJson(file.readText(), AdminData::class.java)
    }
}

object AdminDomain : Domain {
    /** Audiences of a broadcast and who is in each. */
    private val FILTERS: Map<String, (Account) -> Boolean> = linkedMapOf(
        "all" to { _ -> true },
        "active" to { a -> (a.subscription?.remainingDays() ?: 0) > 0 },
        "expired" to { a -> a.subscription != null && a.subscription!!.remainingDays() == 0 },
        "no_subscription" to { a -> a.subscription == null },
    )
    private val NODE_ACTIONS = setOf("enable", "disable", "restart")

    override fun register(r: Router) {
        // ── Users ──
        r.get("$API/admin/users") { c ->
            c.admin()
            val q = c.query["search"]?.trim()?.lowercase().orEmpty()
            val found = c.state.accounts.filter { a ->
                q.isEmpty() || listOfNotNull(a.email, a.username, a.firstName, a.telegramId?.toString(), a.id.toString())
                    .any { it.lowercase().contains(q) }
            }
            val offset = c.query["offset"]?.toIntOrNull() ?: 0
            val limit = c.query["limit"]?.toIntOrNull() ?: 50
            mapOf("items" to found.drop(offset).take(limit).map { summary(c, it) }, "total" to found.size, "offset" to offset, "limit" to limit)
        }
        r.get("$API/admin/users/{id}") { c ->
            val a = user(c)
            val tx = a.transactions.sortedByDescending { it.createdAt }.take(10).map {
                mapOf("id" to it.id, "type" to it.type, "amount_kopeks" to it.amountKopeks, "description" to it.description,
                    "status" to it.status, "created_at" to iso(it.createdAt))
            }
            mapOf("user" to summary(c, a), "subscription" to a.subscription?.let { c.state.subscription(it) },
                "total_paid_kopeks" to paid(a), "devices" to a.devices.map(::device), "recent_transactions" to tx)
        }
        r.delete("$API/admin/users/{id}") { c ->
            val a = user(c)
            if (a === c.admin()) throw HttpError(400, "You cannot delete yourself")
            c.state.accounts.remove(a)
            c.state.revokeSessions(a)
            ok("User deleted")
        }
        r.post("$API/admin/users/{id}/block") { c ->
            val a = user(c)
            if (a === c.admin()) throw HttpError(400, "You cannot block yourself")
            a.blocked = true
            c.state.revokeSessions(a)
            ok("User blocked")
        }
        r.post("$API/admin/users/{id}/unblock") { c -> user(c).blocked = false; ok("User unblocked") }
        r.post("$API/admin/users/{id}/balance") { c ->
            val a = user(c)
            val amount = c.int("amount_kopeks").toLong()
            if (amount == 0L) throw HttpError(422, "Amount must not be zero")
            if (a.balanceKopeks + amount < 0) throw HttpError(400, "Balance cannot go below zero")
            c.state.credit(a, amount, "admin", c.optString("reason") ?: "admin")
            mapOf("success" to true, "balance_kopeks" to a.balanceKopeks)
        }
        r.post("$API/admin/users/{id}/subscription") { c ->
            val a = user(c)
            if (c.string("action") != "extend") throw HttpError(422, "Unknown action")
            val days = c.int("days").takeIf { it in 1..3650 } ?: throw HttpError(422, "Days must be between 1 and 3650")
            val sub = a.subscription ?: Subscription(c.state.nextId(), 1, "Стандарт", now()).also { a.subscription = it }
            sub.endsAt = maxOf(sub.endsAt, now()) + days * 86_400L
            mapOf("success" to true, "subscription" to c.state.subscription(sub))
        }
        // The trial can be taken again: a trial subscription is dropped.
        r.post("$API/admin/users/{id}/reset-trial") { c ->
            val a = user(c)
            if (a.subscription?.isTrial == true) a.subscription = null
            ok("Trial reset")
        }
        r.post("$API/admin/users/{id}/reset-subscription") { c -> user(c).subscription = null; ok("Subscription reset") }
        r.get("$API/admin/users/{id}/devices") { c -> val a = user(c); mapOf("devices" to a.devices.map(::device), "total" to a.devices.size) }
        r.delete("$API/admin/users/{id}/devices") { c -> user(c).devices.clear(); ok("Devices reset") }
        r.delete("$API/admin/users/{id}/devices/{hwid}") { c ->
            if (!user(c).devices.removeIf { it.hwid == c.params["hwid"] }) throw HttpError(404, "Device not found")
            ok("Device deleted")
        }
        r.patch("$API/admin/users/{id}/devices/{hwid}/name") { c ->
            val d = user(c).devices.find { it.hwid == c.params["hwid"] } ?: throw HttpError(404, "Device not found")
            d.name = c.string("name").take(64)
            device(d)
        }
        r.post("$API/admin/push/send") { c ->
            c.admin()
            val a = c.state.account(c.int("user_id")) ?: throw HttpError(404, "User not found")
            // The push is only appended to Support.pushes. This stub sends nothing, and any type
            // string is accepted.
            c.state.support.pushes += Push(a.id, c.string("title"), c.string("body"), c.optString("type") ?: "admin_message")
            ok("Push sent")
        }

        // ── Tickets ──
        r.get("$API/admin/tickets") { c ->
            c.admin()
            val status = c.query["status"]
            val list = c.state.support.tickets.filter { status == null || it.status == status }.sortedByDescending { it.updatedAt }
            mapOf("items" to list.map { SupportDomain.ticket(c, it, messages = false, admin = true) }, "total" to list.size)
        }
        r.get("$API/admin/tickets/{id}") { c -> c.admin(); SupportDomain.ticket(c, c.state.support.ticket(c.params.getValue("id")), true, true) }
        r.post("$API/admin/tickets/{id}/reply") { c ->
            c.admin()
            val t = c.state.support.ticket(c.params.getValue("id"))
            c.state.support.addMessage(c.state, t, true, c.string("message"), c.optString("media_file_id"))
            SupportDomain.ticket(c, t, messages = true, admin = true)
        }
        r.post("$API/admin/tickets/{id}/status") { c ->
            c.admin()
            val t = c.state.support.ticket(c.params.getValue("id"))
            t.status = SupportDomain.status(c)
            t.updatedAt = now()
            SupportDomain.ticket(c, t, messages = false, admin = true)
        }

        // ── Broadcasts ──
        r.get("$API/admin/broadcasts/filters") { c ->
            c.admin()
            mapOf("filters" to FILTERS.map { (key, match) -> mapOf("key" to key, "count" to c.state.accounts.count(match)) })
        }
        r.get("$API/admin/broadcasts") { c ->
            c.admin()
            val all = c.state.admin.broadcasts.asReversed()
            val offset = c.query["offset"]?.toIntOrNull() ?: 0
            mapOf("items" to all.drop(offset).take(c.query["limit"]?.toIntOrNull() ?: 30), "total" to all.size)
        }
        r.post("$API/admin/broadcasts") { c ->
            c.admin()
            val filter = c.optString("filter") ?: "all"
            val match = FILTERS[filter] ?: throw HttpError(422, "Unknown filter")
            // The broadcast is stored as completed at once, and no message is delivered to any
            // account. recipients_count only counts the accounts the filter matches, leaving out
            // blocked ones.
            val b = mutableMapOf<String, Any?>("id" to c.state.nextId(), "text" to c.string("text"), "filter" to filter,
                "parse_mode" to (c.optString("parse_mode") ?: "HTML"), "status" to "completed",
                "recipients_count" to c.state.accounts.count { !it.blocked && match(it) }, "created_at" to iso(now()))
            c.state.admin.broadcasts += b
            b
        }

        // ── Withdrawals (referral payouts): pending → approved → completed, or rejected ──
        r.get("$API/admin/withdrawals") { c ->
            c.admin()
            val status = c.query["status"]
            val list = c.state.admin.withdrawals.filter { status == null || it["status"] == status }
            mapOf("items" to list, "total" to list.size)
        }
        r.post("$API/admin/withdrawals/{id}/approve") { c -> move(c, setOf("pending"), "approved") }
        r.post("$API/admin/withdrawals/{id}/reject") { c ->
            val reason = c.string("reason")
            move(c, setOf("pending", "approved"), "rejected").also { it["reason"] = reason }
        }
        r.post("$API/admin/withdrawals/{id}/complete") { c -> move(c, setOf("approved"), "completed") }

        // ── Promo offers ──
        r.get("$API/admin/promo-offers") { c -> c.admin(); mapOf("items" to c.state.admin.promoOffers, "total" to c.state.admin.promoOffers.size) }
        r.get("$API/admin/promo-offers/templates") { c -> c.admin(); mapOf("items" to c.state.admin.promoTemplates) }
        r.patch("$API/admin/promo-offers/templates/{id}") { c ->
            c.admin()
            val t = c.state.admin.promoTemplates.find { (it["id"] as Number).toInt().toString() == c.params["id"] }
                ?: throw HttpError(404, "Template not found")
            t["is_active"] = c.body["is_active"] as? Boolean ?: throw HttpError(422, "Field 'is_active' must be a boolean")
            t
        }

        // ── Wheel ──
        r.get("$API/admin/wheel/config") { c -> c.admin(); c.state.admin.wheelConfig }
        r.put("$API/admin/wheel/config") { c ->
            c.admin()
            val cfg = c.state.admin.wheelConfig
            for ((k, v) in c.body) {
                if (k !in cfg) throw HttpError(422, "Unknown setting '$k'")
                if (cfg[k] != null && v != null && cfg[k]!!::class != v::class) throw HttpError(422, "Setting '$k' has the wrong type")
                cfg[k] = v
            }
            cfg
        }
        r.get("$API/admin/wheel/prizes") { c -> c.admin(); c.state.admin.wheelPrizes }

        // ── Servers and the node panel ──
        r.get("$API/admin/servers") { c -> c.admin(); mapOf("items" to c.state.admin.servers, "total" to c.state.admin.servers.size) }
        r.post("$API/admin/servers/{id}/toggle") { c ->
            c.admin()
            val s = c.state.admin.servers.find { (it["id"] as Number).toInt().toString() == c.params["id"] } ?: throw HttpError(404, "Server not found")
            s["is_available"] = s["is_available"] != true
            s
        }
        // This stub always answers is_configured and connected as true and reaches no panel; only
        // the two node counts come from the node list loaded from admin.json.
        r.get("$API/admin/remnawave/status") { c ->
            c.admin()
            mapOf("is_configured" to true, "connected" to true, "nodes_total" to c.state.admin.nodes.size,
                "nodes_online" to c.state.admin.nodes.count { it["is_connected"] == true })
        }
        r.get("$API/admin/remnawave/nodes/overview") { c -> c.admin(); mapOf("nodes" to c.state.admin.nodes, "total" to c.state.admin.nodes.size) }
        r.post("$API/admin/remnawave/nodes/{uuid}/action") { c ->
            c.admin()
            val node = c.state.admin.nodes.find { it["uuid"] == c.params["uuid"] } ?: throw HttpError(404, "Node not found")
            val action = c.string("action").takeIf { it in NODE_ACTIONS } ?: throw HttpError(422, "Unknown action")
            c.state.admin.nodeCommands += node["uuid"] as String to action
            // Only enable and disable change the stored node, and disable also marks it
            // disconnected. A restart is just recorded in nodeCommands and leaves the node as it
            // was. No command reaches a machine in this stub.
            when (action) {
                "enable" -> node["is_disabled"] = false
                "disable" -> { node["is_disabled"] = true; node["is_connected"] = false }
            }
            mapOf("success" to true, "message" to "Command '$action' sent", "node" to node)
        }
        r.post("$API/admin/remnawave/nodes/restart-all") { c ->
            c.admin()
            // Restart-all adds a single ("all", "restart") entry and changes no node. The message
            // counts every listed node, including disabled ones.
            c.state.admin.nodeCommands += "all" to "restart"
            mapOf("success" to true, "message" to "Restart sent to ${c.state.admin.nodes.size} nodes")
        }

        // ── Stats ──
        r.get("$API/admin/stats/dashboard") { c ->
            c.admin()
            val accs = c.state.accounts
            val today = now() - now() % 86_400
            val deposits = accs.flatMap { it.transactions }.filter { it.type == "deposit" }
            val tickets = c.state.support.tickets
            mapOf(
                "users" to mapOf("total" to accs.size, "active_subscriptions" to accs.count(FILTERS.getValue("active")),
                    "blocked" to accs.count { it.blocked }, "new_today" to accs.count { it.createdAt >= today }),
                "finance" to mapOf("revenue_total_kopeks" to deposits.sumOf { it.amountKopeks },
                    "revenue_today_kopeks" to deposits.filter { it.createdAt >= today }.sumOf { it.amountKopeks },
                    "balances_kopeks" to accs.sumOf { it.balanceKopeks }),
                "tickets" to mapOf("open" to tickets.count { it.status == "open" }, "total" to tickets.size),
                "servers" to mapOf("total" to c.state.admin.servers.size, "available" to c.state.admin.servers.count { it["is_available"] == true }),
            )
        }
        // This stub returns the systemInfo map exactly as loaded from admin.json. No live figures
        // are gathered.
        r.get("$API/admin/stats/system-info") { c -> c.admin(); c.state.admin.systemInfo }
        r.get("$API/admin/stats/nodes") { c ->
            c.admin()
            val nodes = c.state.admin.nodes
            mapOf("total" to nodes.size, "online" to nodes.count { it["is_connected"] == true },
                "users_online" to nodes.sumOf { (it["users_online"] as? Number)?.toInt() ?: 0 }, "nodes" to nodes)
        }
    }

    private fun ok(message: String) = mapOf("success" to true, "message" to message)

    private fun user(c: Call): Account {
        c.admin()
        return c.params["id"]?.toIntOrNull()?.let { c.state.account(it) } ?: throw HttpError(404, "User not found")
    }

    private fun paid(a: Account): Long = a.transactions.filter { it.type == "deposit" }.sumOf { it.amountKopeks }

    private fun summary(c: Call, a: Account): Map<String, Any?> = c.state.user(a) + mapOf(
        "is_blocked" to a.blocked, "total_paid_kopeks" to paid(a),
        "subscription_status" to a.subscription?.let { c.state.subscription(it)["status"] },
    )

    private fun device(d: Device): Map<String, Any?> = mapOf(
        "hwid" to d.hwid, "device_model" to d.deviceModel, "platform" to d.platform, "name" to d.name, "created_at" to iso(d.createdAt),
    )

    private fun move(c: Call, from: Set<String>, to: String): MutableMap<String, Any?> {
        c.admin()
        val w = c.state.admin.withdrawals.find { (it["id"] as Number).toInt().toString() == c.params["id"] } ?: throw HttpError(404, "Withdrawal not found")
        if (w["status"] !in from) throw HttpError(400, "Withdrawal is ${w["status"]}")
        w["status"] = to
        w["processed_at"] = iso(now())
        return w
    }
}
