// Stands for the cabinet server's tariffs and subscription part (/api/cabinet/subscription/... and
// /api/cabinet/autopay/...): tariffs with their periods (seed.json "tariffs"), buying a tariff or a
// renewal from the balance (a short balance answers 402), auto-renewal from the balance, and the
// recurring card payment, which the gateway binds only once its first payment is marked paid.
package stubs.server

class Period(var id: Int = 0, var days: Int = 0, var priceKopeks: Long = 0)

class Tariff(var id: Int = 0, var name: String = "", var deviceLimit: Int = 1, var periods: List<Period> = emptyList()) {
    /** The price of 30 days: what a month of the subscription and of the recurring payment costs. */
    fun monthKopeks(): Long? = periods.find { it.days == 30 }?.priceKopeks
}

object SubscriptionDomain : Domain {
    const val COMMISSION_PCT = 5
    const val CONSENT_VERSION = "2025-01"

    override fun register(r: Router) {
        r.get("$API/subscription/purchase-options") { c ->
            val acc = c.account()
            mapOf("balance_kopeks" to acc.balanceKopeks, "current_tariff_id" to acc.subscription?.tariffId, "tariffs" to c.state.tariffs.map { t ->
                mapOf("id" to t.id, "name" to t.name, "device_limit" to t.deviceLimit,
                    "periods" to t.periods.map { mapOf("id" to it.id, "days" to it.days, "price_kopeks" to it.priceKopeks) })
            })
        }

        r.post("$API/subscription/purchase-tariff") { c -> buy(c, c.account(), c.int("tariff_id"), c.int("period_days"), null) }

        r.post("$API/subscription/purchase") { c ->
            val sel = c.body["selection"] as? Map<*, *> ?: throw HttpError(422, "Field 'selection' is required")
            if (c.body["payment_method"] != "balance") throw HttpError(400, "Only payment from the balance is accepted")
            val num = { k: String -> (sel[k] as? Number)?.toInt() }
            buy(c, c.account(), num("tariff_id") ?: throw HttpError(422, "Field 'tariff_id' is required"),
                num("period_days") ?: throw HttpError(422, "Field 'period_days' is required"), num("period_id"))
        }

        r.get("$API/subscription/renewal-options") { c ->
            val sub = c.account().subscription ?: return@get emptyList<Any>()
            val t = c.state.tariffs.find { it.id == sub.tariffId } ?: return@get emptyList<Any>()
            val month = t.monthKopeks() ?: 0
            t.periods.map { p ->
                val original = month * p.days / 30
                mapOf("period_days" to p.days, "price_kopeks" to p.priceKopeks, "original_price_kopeks" to original,
                    "discount_percent" to if (original > p.priceKopeks) ((original - p.priceKopeks) * 100 / original).toInt() else 0)
            }
        }

        r.post("$API/subscription/renew") { c ->
            val acc = c.account()
            val sub = acc.subscription ?: throw HttpError(400, "No subscription to renew")
            buy(c, acc, sub.tariffId ?: throw HttpError(400, "No subscription to renew"), c.int("period_days"), null, "Продление")
        }

        r.patch("$API/subscription/autopay") { c ->
            val sub = c.account().subscription ?: throw HttpError(400, "No subscription")
            sub.autopayEnabled = c.body["autopay_enabled"] as? Boolean ?: throw HttpError(422, "Field 'autopay_enabled' must be a boolean")
            mapOf("autopay_enabled" to sub.autopayEnabled)
        }

        r.get("$API/autopay/status") { c ->
            val acc = c.account()
            val month = tariffOf(c, acc, c.query["tariff_id"]?.toIntOrNull())?.monthKopeks()
            mapOf("active" to acc.recurringActive, "available" to (month != null),
                "base_amount_kopeks" to month, "charge_amount_kopeks" to month?.let { charge(it) },
                "commission_pct" to COMMISSION_PCT, "consent_version" to CONSENT_VERSION,
                "next_charge_at" to acc.subscription?.takeIf { acc.recurringActive }?.let { iso(it.endsAt) })
        }

        // The bank confirms the binding on the gateway's page; until then the recurring payment stays off.
        r.post("$API/autopay/enable") { c ->
            val acc = c.account()
            if (c.body["consent"] != true) throw HttpError(400, "Consent is required")
            val month = tariffOf(c, acc, (c.body["tariff_id"] as? Number)?.toInt())?.monthKopeks()
                ?: throw HttpError(400, "Autopay is not available for this tariff")
            // In this stub the payment stays pending, and recurringActive stays false, until a
            // test calls StubState.markPaid; in the real service the gateway marks it paid after
            // the bank confirms the binding.
            val p = Payment(c.state.nextId(), acc.id, charge(month), "card", purpose = "autopay").also { c.state.payments += it }
            mapOf("status" to "pending", "payment_id" to p.id, "confirmation_url" to BillingDomain.payUrl(p))
        }

        r.post("$API/autopay/disable") { c ->
            val acc = c.account()
            acc.recurringActive = false
            acc.subscription?.autopayEnabled = false
            mapOf("success" to true, "active" to false)
        }
    }

    private fun charge(monthKopeks: Long) = monthKopeks + monthKopeks * COMMISSION_PCT / 100

    private fun tariffOf(c: Call, acc: Account, id: Int?): Tariff? =
        c.state.tariffs.find { it.id == (id ?: acc.subscription?.tariffId) }

    /**
     * Takes the period's price from the balance (402 when short) and adds its days: to the current end
     * for the same tariff while it runs, else from now with the tariff's device limit.
     */
    private fun buy(c: Call, acc: Account, tariffId: Int, days: Int, periodId: Int?, what: String = "Тариф"): Map<String, Any?> {
        val t = c.state.tariffs.find { it.id == tariffId } ?: throw HttpError(400, "Tariff is not available")
        val p = t.periods.find { it.days == days && (periodId == null || it.id == periodId) } ?: throw HttpError(400, "Period is not available")
        c.state.charge(acc, p.priceKopeks, "subscription_payment", "$what «${t.name}» · $days дн.")
        val old = acc.subscription
        val extend = old != null && old.tariffId == t.id && old.remainingDays() > 0
        val sub = old ?: Subscription(id = c.state.nextId())
        sub.endsAt = (if (extend) sub.endsAt else now()) + days * 86_400L
        if (!extend) sub.deviceLimit = t.deviceLimit
        sub.tariffId = t.id
        sub.tariffName = t.name
        sub.isTrial = false
        sub.priceKopeks = t.monthKopeks() ?: p.priceKopeks
        acc.subscription = sub
        return mapOf("success" to true, "balance_kopeks" to acc.balanceKopeks, "subscription" to c.state.subscription(sub))
    }
}
