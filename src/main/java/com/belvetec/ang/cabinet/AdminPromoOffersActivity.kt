/*
 * Shows the admin promo screen in two parts: offers already given to users, and templates that can
 * be switched on or off. refresh() clears the root, shows a spinner, then loads offers and
 * templates one after the other off the main thread. It redraws everything, or shows only the
 * error text if either request throws. Each template switch sends its new state to the server. A
 * failed toggle calls refresh() again, so the screen goes back to the server's state. The "create"
 * button only explains that offers come from templates.
 */
package com.belvetec.ang.cabinet

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.lifecycleScope
import com.belvetec.ang.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.UiComponents

/** Админка → промо-предложения: выданные предложения и шаблоны, которые включают и выключают. */
class AdminPromoOffersActivity : FontScaleBaseActivity() {

    val api by lazy { CabinetApi(this) }
    private lateinit var root: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        root = simpleScreen("Промо-предложения")
        // refresh() is only called after the admin check passes, because it fills root.
        if (adminOnly(api)) refresh()
    }

    fun refresh() {
        root.removeAllViews()
        UiComponents.addProgressIndicator(this, root)
        lifecycleScope.launch {
            try {
                // Both lists are required. An exception from either one lands in the catch block
                // below.
                val offers = withContext(Dispatchers.IO) { api.getAdminPromoOffers() }
                val templates = withContext(Dispatchers.IO) { api.getAdminPromoTemplates() }
                root.removeAllViews()
                addButton(this@AdminPromoOffersActivity, root, "Создать предложение") {
                    showCreateOfferToast(this@AdminPromoOffersActivity, root)
                }
                UiComponents.addSectionHeader(this@AdminPromoOffersActivity, root, "ВЫДАННЫЕ")
                // Accepts a response keyed "items" or "offers", and a missing list gives no rows.
                val given = items(offers, "offers")
                if (given.isEmpty()) UiComponents.addEmptyState(this@AdminPromoOffersActivity, root, "Предложений нет")
                for (o in given) {
                    // The user shows as "@username" when present, otherwise as "ID <user_id>".
                    val who = (o["username"] as? String)?.let { "@$it" } ?: "ID ${(o["user_id"] as? Number)?.toInt()}"
                    // A positive discount_percent wins. Otherwise offer_type is shown, or nothing.
                    val what = (o["discount_percent"] as? Number)?.takeIf { it.toInt() > 0 }?.let { "скидка ${it.toInt()}%" }
                        ?: o["offer_type"]?.toString() ?: ""
                    // Used beats active. An offer with claimed true and is_active true shows
                    // "использовано".
                    val state = if (o["claimed"] == true) "использовано" else if (o["is_active"] == true) "активно" else "неактивно"
                    UiComponents.addClickableRow(this@AdminPromoOffersActivity, root, "🏷", "$who · $what",
                        listOf(state, localTime(o["expires_at"]).let { if (it.isEmpty()) "" else "до $it" })
                            .filter { it.isNotEmpty() }.joinToString(" · ")) {}
                }
                UiComponents.addSectionHeader(this@AdminPromoOffersActivity, root, "ШАБЛОНЫ")
                for (t in items(templates, "templates")) template(t)
            } catch (e: Exception) {
                root.removeAllViews()
                UiComponents.addErrorText(this@AdminPromoOffersActivity, root, "Ошибка: ${e.message}")
            }
        }
    }

    /**
     * Prefers data["items"] and falls back to data[other]. When neither is a list, the result is
     * empty.
     */
    private fun items(data: Map<String, Any?>, other: String): List<Map<String, Any?>> {
        @Suppress("UNCHECKED_CAST")
        return (data["items"] as? List<Map<String, Any?>>) ?: (data[other] as? List<Map<String, Any?>>).orEmpty()
    }

    /** A template with a switch that turns it on or off on the server. */
    private fun template(t: Map<String, Any?>) {
        // Templates without a numeric id are skipped entirely, so they get no switch and no
        // details line.
        val id = (t["id"] as? Number)?.toInt() ?: return
        val switch = SwitchCompat(this).apply {
            text = t["name"] as? String ?: "Шаблон #$id"
            setTextColor(getColor(R.color.fc_text))
            // The checked state is set before the listener is attached, so building the switch
            // does not send a toggle.
            isChecked = t["is_active"] == true
            setOnCheckedChangeListener { view, checked ->
                lifecycleScope.launch {
                    // Sends the state the switch now shows, not a flip. On success nothing is
                    // redrawn, since the switch already matches.
                    val ok = runCatching { withContext(Dispatchers.IO) { api.togglePromoTemplate(id, checked) } }.isSuccess
                    if (!ok) {
                        Toast.makeText(this@AdminPromoOffersActivity, "Не удалось", Toast.LENGTH_SHORT).show()
                        // Reloads everything, which redraws this switch with the server's value.
                        refresh()
                    }
                }
            }
        }
        root.addView(switch)
        // Missing parts are dropped. For example, discount 15, valid_hours 24 and offer_type
        // "discount" give "скидка 15% · действует 24 ч · discount".
        val details = listOfNotNull((t["discount_percent"] as? Number)?.takeIf { it.toInt() > 0 }?.let { "скидка ${it.toInt()}%" },
            (t["valid_hours"] as? Number)?.let { "действует ${it.toInt()} ч" }, t["offer_type"] as? String)
        addLine(this, root, details.joinToString(" · "), 12f, R.color.fc_text_mute)
    }

    companion object {
        /** New offers are not made in the app: they go out from the templates (switched on below). */
        @JvmStatic
        fun showCreateOfferToast(activity: AdminPromoOffersActivity, view: View) {
            Toast.makeText(activity, "Предложения создаются из шаблонов: включите нужный шаблон", Toast.LENGTH_LONG).show()
        }
    }
}
