/*
 * Offers a tariff to buy once the subscription has ended. loadOffers() fetches the purchase
 * options off the main thread, flattens each tariff's periods into Offer objects and sorts them.
 * render() then rebuilds the whole screen from the offers and the chosen one. Picking a row only
 * records the choice and redraws, which adds a card with a pay button; paying hands the offer to
 * PurchaseFlow. Back presses are taken by a callback registered in onCreate, and the api and the
 * root layout are created lazily on first use.
 */
package com.belvetec.ang.cabinet

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import com.belvetec.ang.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ExpiredActivityCallback
import unnamed.ExpiredScreenAction
import unnamed.FastConnectExpiredClickListener
import unnamed.PurchaseFlow
import unnamed.UiComponents

/**
 * Shown when the subscription has ended: the tariffs on offer grouped by their number of devices;
 * a picked offer is paid from the balance (PurchaseFlow), or the user tops up, enters a promo code,
 * writes to support or goes home.
 */
class FastConnectExpiredActivity : FontScaleBaseActivity() {

    /** One tariff period on offer. */
    class Offer(val tariffId: Int, val name: String, val days: Int, val priceKopeks: Int, val devices: Int, val periodId: Int?)

    @Suppress("UNCHECKED_CAST")
    val api: CabinetApi by lazy(ExpiredScreenAction(this, 2) as () -> CabinetApi)
    /**
     * First touched in onCreate, where it is added to the ScrollView, so every later
     * removeAllViews and addView acts on that same on-screen layout.
     */
    @Suppress("UNCHECKED_CAST")
    private val root: LinearLayout by lazy(ExpiredScreenAction(this, 1) as () -> LinearLayout)
    /**
     * Filled by loadOffers; selectOffer indexes into it, so the indexes render hands to the rows
     * must come from this same list.
     */
    private var offers: List<Offer> = emptyList()
    /**
     * Set by selectOffer and cleared in selectOrGoHome; null means render shows no card and no pay
     * button.
     */
    private var chosen: Offer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ScrollView(this).apply {
            setBackgroundColor(getColor(R.color.fc_bg))
            addView(root)
        })
        // Registered with this activity as lifecycle owner, so it is removed on destroy; being
        // enabled, it takes every back press in place of the default finish.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                ExpiredScreenAction(this@FastConnectExpiredActivity, 0).invoke()
            }
        })
        loadOffers()
    }

    private fun loadOffers() {
        root.removeAllViews()
        UiComponents.addProgressIndicator(this, root)
        lifecycleScope.launch {
            try {
                val opts = withContext(Dispatchers.IO) { api.getPurchaseOptions() }
                // Accepts the list under any of three keys, tried in the order tariffs, options,
                // plans; if none holds a list there are no offers.
                val tariffs = opts["tariffs"] as? List<*> ?: opts["options"] as? List<*> ?: opts["plans"] as? List<*> ?: emptyList<Any>()
                // Each tariff yields one Offer per period. A period is skipped if the tariff id,
                // its days or its price is missing, while a missing device limit counts as 1 and a
                // missing period id stays null. A tariff or period that is not a map throws a
                // ClassCastException, which the catch turns into the error state.
                offers = tariffs.flatMap { raw ->
                    val t = raw as Map<*, *>
                    (t["periods"] as? List<*> ?: emptyList<Any>()).mapNotNull { p ->
                        val pm = p as Map<*, *>
                        // The name falls back from "name" to "title" to "Тариф".
                        Offer((t["id"] as? Number)?.toInt() ?: return@mapNotNull null, (t["name"] ?: t["title"] ?: "Тариф").toString(),
                            (pm["days"] as? Number)?.toInt() ?: return@mapNotNull null,
                            (pm["price_kopeks"] as? Number)?.toInt() ?: return@mapNotNull null,
                            (t["device_limit"] as? Number)?.toInt() ?: 1, (pm["id"] as? Number)?.toInt())
                    }
                }.sortedWith(compareBy({ SingleArgFunction(0).invoke(it) as Int }, { SingleArgFunction(1).invoke(it) as Int }))
                render()
            } catch (e: Exception) {
                root.removeAllViews()
                UiComponents.addEmptyState(this@FastConnectExpiredActivity, root, "Ошибка: ${e.message}")
                actions()
            }
        }
    }

    /**
     * Rebuilds everything from scratch on each call, so a change of chosen only needs another
     * render().
     */
    private fun render() {
        root.removeAllViews()
        root.addView(TextView(this).apply {
            text = "Подписка закончилась"
            textSize = 22f
            setTypeface(typeface, Typeface.BOLD)
            setTextColor(getColor(R.color.fc_text))
        })
        root.addView(TextView(this).apply {
            text = "Выберите тариф — VPN заработает сразу после оплаты."
            textSize = 13.5f
            setTextColor(getColor(R.color.fc_text_dim))
            setPadding(0, 8, 0, 24)
        })
        val byPrice = ExpiredActivityCallback(this, 1)
        // Groups the offers by device count: offers for 1, 1 and 3 devices make two groups, (1,
        // [a, b]) and (3, [c]).
        val groups = offers.groupBy { it.devices }.toList().sortedBy { (byPrice.invoke(it) as Number).toInt() }
        for (group in groups) {
            // Prices are whole rubles by integer division: 29900 kopeks shows as 299 ₽, and 29950
            // also as 299, since the kopeks are dropped.
            UiComponents.addSectionHeader(this, root, "ДО ${ExpiredActivityCallback(this, 0).invoke(group)} УСТРОЙСТВ · ОТ ${(byPrice.invoke(group) as Int) / 100} ₽")
            for (offer in group.second) {
                // The index in the full list, not in the group, because selectOffer looks the
                // offer up in offers.
                val i = offers.indexOf(offer)
                // An identity check, so the mark shows only while chosen refers to an object from
                // the current offers list.
                val mark = if (offer === chosen) "✓ " else ""
                UiComponents.addClickableRow(this, root, "📅", "$mark${offer.name} · ${offer.days} дней", "${offer.priceKopeks / 100} ₽") {
                    selectOffer(this, i, null)
                }
            }
        }
        if (offers.isEmpty()) UiComponents.addEmptyState(this, root, "Нет доступных тарифов")
        // With an offer chosen, its card and pay button come after the offer groups and before the
        // extra actions.
        chosen?.let { renderPaidOffer(this, it) }
        actions()
    }

    private fun actions() {
        UiComponents.addSectionHeader(this, root, "ЕЩЁ")
        // Listener codes 1 to 3 follow the order of this list; the home row below uses code 0.
        listOf("Пополнить баланс", "Ввести промокод", "Написать в поддержку").forEachIndexed { i, title ->
            UiComponents.addClickableRow(this, root, null, title, "") {}.setOnClickListener(FastConnectExpiredClickListener(this, i + 1))
        }
        UiComponents.addClickableRow(this, root, null, "На главную", "") {}.setOnClickListener(FastConnectExpiredClickListener(this, 0))
    }

    companion object {
        @JvmStatic
        fun goHome(act: FastConnectExpiredActivity, v: View?) {
            act.startActivity(Intent(act, FastConnectMainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
            act.finish()
        }

        @JvmStatic
        fun openTopup(act: FastConnectExpiredActivity, v: View?) = act.startActivity(Intent(act, FastConnectTopupActivity::class.java))

        @JvmStatic
        fun openPromo(act: FastConnectExpiredActivity, v: View?) = act.startActivity(Intent(act, FastConnectPromoActivity::class.java))

        @JvmStatic
        fun openSupport(act: FastConnectExpiredActivity, v: View?) = act.startActivity(Intent(act, FastConnectSupportActivity::class.java))

        @JvmStatic
        fun selectOffer(act: FastConnectExpiredActivity, index: Int, v: View?) {
            // An index out of range sets chosen to null, which removes the card on the next
            // render.
            act.chosen = act.offers.getOrNull(index)
            act.render()
        }

        /** Pays [offer] from the balance; once bought the success screen leads home, so this one closes. */
        @JvmStatic
        fun buyOffer(offer: Offer, act: FastConnectExpiredActivity, v: View?) {
            // period_id is null when the period came without an id.
            val params = mapOf("tariff_id" to offer.tariffId, "period_days" to offer.days, "period_id" to offer.periodId)
            act.lifecycleScope.launch {
                PurchaseFlow(act.api, act, "Тариф «${offer.name}»", "${offer.days} дней, до ${offer.devices} устройств.",
                    offer.priceKopeks, "tariff", params) { act.finish() }.run()
            }
        }

        /** The picked offer with its pay button. */
        @JvmStatic
        fun renderPaidOffer(act: FastConnectExpiredActivity, offer: Offer): Any {
            UiComponents.addStatCard(act, act.root, "ВЫБРАНО", "${offer.priceKopeks / 100} ₽", "${offer.name} · ${offer.days} дней · до ${offer.devices} устройств")
            UiComponents.addClickableRow(act, act.root, "✅", "Оплатить ${offer.priceKopeks / 100} ₽", "с баланса") {}
                .setOnClickListener { buyOffer(offer, act, it) }
            return Unit
        }

        /** The number of devices a group of offers gives. */
        @JvmStatic
        fun groupDevices(act: FastConnectExpiredActivity, group: Pair<Int, List<Offer>>): Int = group.first

        /** The cheapest price of a group of offers, in kopeks. */
        @JvmStatic
        fun minGroupPrice(act: FastConnectExpiredActivity, group: Pair<Int, List<Offer>>): Int = group.second.minOf { it.priceKopeks }

        /** Back: from a picked offer to the list, from the list home. */
        @JvmStatic
        fun selectOrGoHome(act: FastConnectExpiredActivity): Any {
            if (act.chosen != null) {
                act.chosen = null
                act.render()
            } else {
                goHome(act, null)
            }
            return Unit
        }

        @JvmStatic
        fun createRootLayout(act: FastConnectExpiredActivity): LinearLayout = LinearLayout(act).apply {
            orientation = LinearLayout.VERTICAL
            // 20 dp in pixels: at a density of 3.0, pad is 60 px, giving 60 on the sides and
            // bottom and 120 on top.
            val pad = (20 * act.resources.displayMetrics.density).toInt()
            setPadding(pad, pad * 2, pad, pad)
        }

        @JvmStatic
        fun createApi(act: FastConnectExpiredActivity): CabinetApi = CabinetApi(act)

        /** Sort keys of the offers: by devices, then by price. */
        @JvmStatic
        fun devicesSortKey(offer: Offer): Int = offer.devices

        @JvmStatic
        fun priceSortKey(offer: Offer): Int = offer.priceKopeks
    }
}
