/*
 * Fetches purchase options, flattens each tariff's periods into RenewalOption entries and picks
 * one in the order described below. Any exception, including a tariff or period entry that is not
 * a map, gives null.
 */
package com.belvetec.ang.cabinet

import android.content.Context

/**
 * Выбирает вариант продления по умолчанию: предпочитаем календарный месяц
 * (28–31 день) у предпочтительного тарифа, иначе — любой период этого тарифа,
 * иначе — месяц у любого тарифа, иначе — первый доступный.
 */
suspend fun pickRenewalOption(context: Context, preferTariffId: Int?): RenewalOption? {
    return runCatching {
        val api = CabinetApi(context.applicationContext)
        val opts = api.getPurchaseOptions()
        // Reads the first of three keys holding a list; if none does, the list is empty and the
        // result is null.
        val tariffs = opts["tariffs"] as? List<*> ?: opts["options"] as? List<*> ?: opts["plans"] as? List<*>
            ?: emptyList<Any?>()
        val flat = mutableListOf<RenewalOption>()
        for (raw in tariffs) {
            val tariff = raw as Map<String, Any?>
            // Tariffs without a numeric id are skipped.
            val tariffId = (tariff["id"] as? Number)?.toInt() ?: continue
            val name = (tariff["name"] as? String) ?: (tariff["title"] as? String) ?: "Тариф"
            val periods = tariff["periods"] as? List<*> ?: emptyList<Any?>()
            for (rawPeriod in periods) {
                val period = rawPeriod as Map<String, Any?>
                // A continue inside the arguments skips a period missing numeric days or
                // price_kopeks before anything is added.
                flat.add(
                    RenewalOption(
                        tariffId,
                        name,
                        (period["days"] as? Number)?.toInt() ?: continue,
                        (period["price_kopeks"] as? Number)?.toInt() ?: continue,
                    ),
                )
            }
        }
        // Example: with preferTariffId 2 and options 2/90 and 1/30, the result is 2/90, because
        // the preferred tariff outranks a month on another tariff.
        flat.firstOrNull { preferTariffId != null && it.tariffId == preferTariffId && it.days in 28..31 }
            ?: flat.firstOrNull { preferTariffId != null && it.tariffId == preferTariffId }
            ?: flat.firstOrNull { it.days in 28..31 }
            ?: flat.firstOrNull()
    }.getOrNull()
}
