// Stands for the cabinet server's devices part (/api/cabinet/subscription/devices...): the devices of
// the account's subscription, renaming and removing them, and buying device slots from the balance at a
// price per slot for each started 30 days left, up to MAX_DEVICES.
package stubs.server

/**
 * Each route finds the signed-in account through the call, and price and purchase both go through
 * activeSub and slotKopeks, so both refuse once no days remain and both quote the same slot price:
 * with 45 days left that is 5000 × (45 + 29) / 30 = 10000 kopeks. Purchase charges the balance
 * before it raises deviceLimit.
 */
object DeviceDomain : Domain {
    const val MAX_DEVICES = 10
    const val SLOT_MONTH_KOPEKS = 5_000L

    override fun register(r: Router) {
        r.get("$API/subscription/devices") { c ->
            val acc = c.account()
            mapOf("devices" to acc.devices.map {
                mapOf("hwid" to it.hwid, "device_model" to it.deviceModel, "platform" to it.platform, "created_at" to iso(it.createdAt))
            }, "total" to acc.devices.size, "device_limit" to (acc.subscription?.deviceLimit ?: 0))
        }

        r.patch("$API/subscription/devices/{hwid}") { c ->
            device(c).deviceModel = c.string("device_model").take(64)
            mapOf("success" to true)
        }

        r.delete("$API/subscription/devices/{hwid}") { c ->
            c.account().devices.remove(device(c))
            mapOf("success" to true)
        }

        r.delete("$API/subscription/devices") { c ->
            val acc = c.account()
            val n = acc.devices.size
            acc.devices.clear()
            mapOf("success" to true, "deleted" to n)
        }

        r.get("$API/subscription/devices/price") { c ->
            val sub = activeSub(c.account())
                ?: return@get mapOf("available" to false, "reason" to "Нет активной подписки")
            val n = c.query["devices"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
            val per = slotKopeks(sub)
            mapOf("available" to true, "devices" to n, "price_per_device_kopeks" to per, "total_price_kopeks" to per * n,
                "days_left" to sub.remainingDays(), "current_device_limit" to sub.deviceLimit, "max_device_limit" to MAX_DEVICES)
        }

        r.post("$API/subscription/devices/purchase") { c ->
            val acc = c.account()
            val sub = activeSub(acc) ?: throw HttpError(400, "Нет активной подписки")
            val n = c.int("devices")
            if (n < 1 || sub.deviceLimit + n > MAX_DEVICES) throw HttpError(400, "Достигнут максимум устройств")
            c.state.charge(acc, slotKopeks(sub) * n, "device_purchase", "+$n устр. к подписке")
            sub.deviceLimit += n
            mapOf("success" to true, "device_limit" to sub.deviceLimit, "balance_kopeks" to acc.balanceKopeks)
        }
    }

    private fun activeSub(acc: Account) = acc.subscription?.takeIf { it.remainingDays() > 0 }

    private fun slotKopeks(sub: Subscription) = SLOT_MONTH_KOPEKS * maxOf(1, (sub.remainingDays() + 29) / 30)

    private fun device(c: Call): Device =
        c.account().devices.find { it.hwid == c.params["hwid"] } ?: throw HttpError(404, "Device not found")
}
