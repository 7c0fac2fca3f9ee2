// Stands for the cabinet server's money part (/api/cabinet/balance/...): the history of balance
// movements, the payment methods, top-ups through the payment gateway and the cards the gateway keeps.
// The gateway's stand-in never pays: a top-up stays "pending" and the balance unchanged until a test
// calls StubState.markPaid with its payment_id.
package stubs.server

import java.time.Instant

class SavedCard(var id: Int = 0, var title: String = "", var brand: String = "", var expires: String = "")

object BillingDomain : Domain {
    private val methods = listOf(
        mapOf("id" to "card", "name" to "Банковская карта", "min_amount_kopeks" to 10_000, "max_amount_kopeks" to 10_000_000),
        mapOf("id" to "sbp", "name" to "СБП", "min_amount_kopeks" to 10_000, "max_amount_kopeks" to 10_000_000),
        mapOf("id" to "crypto", "name" to "Криптовалюта", "min_amount_kopeks" to 50_000, "max_amount_kopeks" to 10_000_000),
    )

    override fun register(r: Router) {
        // Newest first, by time and then by id (several can share a second).
        r.get("$API/balance/transactions") { c ->
            val acc = c.account()
            val page = c.query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
            val perPage = c.query["per_page"]?.toIntOrNull()?.coerceIn(1, 100) ?: 20
            val all = acc.transactions.sortedWith(compareByDescending<Transaction> { it.createdAt }.thenByDescending { it.id })
            val items = all.drop((page - 1) * perPage).take(perPage).map {
                mapOf("id" to it.id, "type" to it.type, "amount_kopeks" to it.amountKopeks, "description" to it.description,
                    "status" to it.status, "created_at" to Instant.ofEpochSecond(it.createdAt, it.micros * 1000L).toString())
            }
            mapOf("items" to items, "total" to all.size, "page" to page, "per_page" to perPage)
        }

        r.get("$API/balance/payment-methods") { c -> c.account(); methods }

        r.post("$API/balance/topup") { c ->
            val acc = c.account()
            val amount = c.int("amount_kopeks")
            val method = methods.find { it["id"] == c.string("payment_method") } ?: throw HttpError(400, "Unknown payment method")
            if (amount < method["min_amount_kopeks"] as Int || amount > method["max_amount_kopeks"] as Int)
                throw HttpError(400, "Amount is out of the method's limits")
            val p = Payment(c.state.nextId(), acc.id, amount.toLong(), method["id"] as String).also { c.state.payments += it }
            mapOf("payment_id" to p.id, "status" to p.status, "amount_kopeks" to amount, "payment_url" to payUrl(p))
        }

        r.get("$API/balance/saved-cards") { c ->
            val cards = c.account().savedCards.map { mapOf("id" to it.id, "title" to it.title, "brand" to it.brand, "expires" to it.expires) }
            mapOf("cards" to cards, "total" to cards.size)
        }

        r.delete("$API/balance/saved-cards/{id}") { c ->
            val acc = c.account()
            if (!acc.savedCards.removeIf { it.id.toString() == c.params["id"] }) throw HttpError(404, "Card not found")
            if (acc.savedCards.isEmpty()) acc.recurringActive = false
            mapOf("success" to true)
        }

        // The gateway's page of a payment: it only ever waits.
        r.get("/pay/{id}") { c ->
            val p = c.state.payments.find { it.id.toString() == c.params["id"] } ?: throw HttpError(404, "Payment not found")
            Reply(200, "<html><body><h3>Платёж №${p.id}: ${p.amountKopeks / 100} ₽</h3><p>${p.status}</p></body></html>", "text/html; charset=utf-8")
        }
    }

    fun payUrl(p: Payment) = "https://cabinet.vpn-service.example/pay/${p.id}"
}
