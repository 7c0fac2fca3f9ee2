package com.belvetec.ang.cabinet

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.belvetec.ang.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.PurchaseFlow
import unnamed.UiComponents

/**
 * The "plans" tab: the tariffs with their periods. A tariff card is picked, then a period is bought
 * from the balance through PurchaseFlow (a short balance leads to the top-up sheet).
 */
class FastConnectTariffsActivity : FontScaleBaseActivity() {
    lateinit var api: CabinetApi
    /** Offers (one per tariff period) grouped by tariff, cheapest tariff first. */
    private var groups: List<Pair<Any?, List<Map<String, Any?>>>> = emptyList()
    private var selected = 0
    private var current: Int? = null
    private var balanceKopeks: Long? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cabinet)
        api = CabinetApi(this)
        findViewById<TextView>(R.id.cabinet_title).text = "Тарифы"
        findViewById<View>(R.id.cabinet_back).setOnClickListener { finish() }
        ScreenChrome.setup(this)
        ScreenChrome.selectTab(this, "plans")
        load()
    }

    private fun load() {
        val content = findViewById<LinearLayout>(R.id.cabinet_content)
        content.removeAllViews()
        UiComponents.addProgressIndicator(this, content)
        lifecycleScope.launch {
            try {
                val opts = withContext(Dispatchers.IO) { api.getPurchaseOptions() }
                balanceKopeks = withContext(Dispatchers.IO) { runCatching { api.refreshBalanceKopeks().toLong() }.getOrNull() }
                current = (opts["current_tariff_id"] as? Number)?.toInt()
                val tariffs = opts["tariffs"] as? List<*> ?: opts["options"] as? List<*> ?: opts["plans"] as? List<*> ?: emptyList<Any>()
                val offers = tariffs.flatMap { raw ->
                    val tariff = raw as Map<*, *>
                    (tariff["periods"] as? List<*> ?: emptyList<Any>()).map { rawPeriod ->
                        val period = rawPeriod as Map<*, *>
                        mapOf("tariff_id" to (tariff["id"] as? Number)?.toInt(), "name" to (tariff["name"] ?: tariff["title"] ?: "Тариф"),
                            "devices" to (tariff["device_limit"] as? Number)?.toInt(), "days" to (period["days"] as? Number)?.toInt(),
                            "price_kopeks" to (period["price_kopeks"] as? Number)?.toInt(), "period_id" to (period["id"] as? Number)?.toInt())
                    }.filter { it["days"] != null && it["price_kopeks"] != null }
                }
                groups = offers.groupBy { it["tariff_id"] }.toList()
                    .sortedBy { SingleArgFunction(3).invoke(it) as Int }
                selected = groups.indexOfFirst { it.first == current }.coerceAtLeast(0)
                render()
            } catch (e: Exception) {
                content.removeAllViews()
                UiComponents.addEmptyState(this@FastConnectTariffsActivity, content, "Ошибка: ${e.message}")
            }
        }
    }

    private fun render() {
        val content = findViewById<LinearLayout>(R.id.cabinet_content)
        content.removeAllViews()
        if (groups.isEmpty()) {
            UiComponents.addEmptyState(this, content, "Нет доступных тарифов")
            return
        }
        balanceKopeks?.let { UiComponents.addStatCard(this, content, "БАЛАНС", "${it / 100} ₽", "списывается при покупке") }
        UiComponents.addSectionHeader(this, content, "ТАРИФЫ")
        groups.forEachIndexed { i, tariffGroup ->
            val name = tariffGroup.second.first()["name"].toString()
            val mark = if (i == selected) "✓ " else ""
            val devices = SingleArgFunction(2).invoke(tariffGroup)
            val min = minPriceKopeks(tariffGroup) / 100
            UiComponents.addClickableRow(this, content, null, mark + name + if (tariffGroup.first == current) " · текущий" else "",
                "до $devices устройств · от $min ₽") { selectCard(this, i, null) }
        }
        val group = groups[selected]
        UiComponents.addSectionHeader(this, content, "ПЕРИОД · ${group.second.first()["name"]}")
        for (offer in group.second.sortedBy { it["days"] as Int }) {
            val rub = (offer["price_kopeks"] as Int) / 100
            UiComponents.addClickableRow(this, content, "📅", "${offer["days"]} дней", "$rub ₽") { buy(offer) }
        }
    }

    private fun buy(offer: Map<String, Any?>) {
        val params = mapOf("tariff_id" to offer["tariff_id"], "period_days" to offer["days"], "period_id" to offer["period_id"])
        lifecycleScope.launch {
            PurchaseFlow(api, this@FastConnectTariffsActivity, "Тариф «${offer["name"]}»",
                "${offer["days"]} дней, до ${offer["devices"]} устройств.", offer["price_kopeks"] as Int,
                "tariff", params) { load() }.run()
        }
    }

    companion object {
        @JvmStatic
        fun selectCard(act: FastConnectTariffsActivity, index: Int, v: View?) {
            act.selected = index
            act.render()
        }

        // The keys the tariff groups (tariff id to its offers) are shown and sorted by.
        @JvmStatic
        fun firstOfferDevices(group: Pair<*, List<Map<String, Any?>>>): Int = group.second.first()["devices"] as? Int ?: 1

        @JvmStatic
        fun minPriceKopeks(group: Pair<*, List<Map<String, Any?>>>): Int = group.second.minOf { it["price_kopeks"] as Int }
    }
}
