/*
 * Fetches promo offers through CabinetApi and lets the user claim one. onCreate styles the window,
 * creates the API client and calls load. load swaps the content container to a progress indicator,
 * fetches offers on the IO dispatcher, then renders one clickable row per offer, an empty state or
 * an error. Tapping an unclaimed row asks for confirmation, sends the claim and, on success, calls
 * load again so the list shows the new state.
 */
package com.belvetec.ang.cabinet

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.belvetec.ang.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.UiComponents

class FastConnectPromoOffersActivity : FontScaleBaseActivity() {
    /**
     * Assigned in onCreate before load runs; reading it earlier throws because it is lateinit.
     */
    lateinit var api: CabinetApi

    private fun col(resId: Int) = getColor(resId)

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // Any failure while colouring the bars is swallowed so the layout still loads.
            window.statusBarColor = col(R.color.account_bg_primary); window.navigationBarColor = col(R.color.account_bg_primary)
        } catch (_: Throwable) {
        }
        setContentView(R.layout.activity_fastconnect_promo_offers)
        api = CabinetApi(this)
        findViewById<TextView>(R.id.fc_po_title).text = "Промо-предложения"
        findViewById<View>(R.id.fc_po_close).setOnClickListener { finish() }
        load()
    }

    fun load() {
        val container = findViewById<LinearLayout>(R.id.fc_po_content)
        // Clears earlier rows so a reload after a claim does not stack a second list.
        container.removeAllViews()
        UiComponents.addProgressIndicator(this, container)
        lifecycleScope.launch {
            try {
                // The request runs on IO, and the rest of the block resumes on the main thread to
                // touch views.
                val list = withContext(Dispatchers.IO) { api.getPromoOffers() }
                // Removes the progress indicator added before the fetch.
                container.removeAllViews()
                if (list.isEmpty()) {
                    UiComponents.addEmptyState(this@FastConnectPromoOffersActivity, container, "Сейчас нет активных предложений")
                    return@launch
                }
                list.forEach { offer ->
                    val id = (offer["id"] as? Number)?.toInt() ?: return@forEach
                    val type = offer["notification_type"] as? String ?: ""
                    val effectType = (offer["effect_type"] as? String)?.takeIf { it.isNotEmpty() }
                    val effectValueDisplay = effectType?.replace('_', ' ')
                    val discountPercent = (offer["discount_percent"] as? Number)?.toInt() ?: 0
                    val isClaimed = offer["is_claimed"] as? Boolean == true
                    // A missing is_active counts as active, while a missing is_claimed counts as
                    // not claimed.
                    val isActive = offer["is_active"] as? Boolean ?: true
                    val expiresAt = offer["expires_at"] as? String ?: ""
                    // Keeps the first ten characters of expires_at; an empty value gives no label.
                    val expiresLabel = expiresAt.take(10).takeIf { it.isNotEmpty() }?.let { "до $it" }
                    // A positive discount wins over the type, e.g. discount_percent 15 gives
                    // "Скидка 15%"; otherwise a type like first_order becomes "First order".
                    val title = when {
                        discountPercent > 0 -> "Скидка ${discountPercent}%"
                        type.isNotEmpty() -> type.replace('_', ' ').replaceFirstChar { it.uppercase() }
                        else -> "Предложение"
                    }
                    val statusParts = buildList {
                        // A claimed offer is labelled claimed even when it is also inactive.
                        if (isClaimed) add("Уже активировано") else if (!isActive) add("Истекло") else add("Активно")
                        effectValueDisplay?.let { add(it) }
                        expiresLabel?.let { add(it) }
                    }
                    UiComponents.addClickableRow(
                        this@FastConnectPromoOffersActivity, container,
                        if (isClaimed) "✅" else if (!isActive) "⏳" else "🔥",
                        title, statusParts.joinToString(" · ")
                    ) {
                        // Claimed rows only show an informational dialog and never send a claim.
                        if (isClaimed) {
                            androidx.appcompat.app.AlertDialog.Builder(this@FastConnectPromoOffersActivity)
                                .setTitle("Уже активировано")
                                .setMessage("Это предложение ты уже использовал.")
                                .setPositiveButton("Ок", null).show()
                        } else {
                            androidx.appcompat.app.AlertDialog.Builder(this@FastConnectPromoOffersActivity)
                                .setTitle(title)
                                .setMessage("Активировать $title?")
                                .setPositiveButton("Активировать") { _, _ ->
                                    lifecycleScope.launch {
                                        try {
                                            // Uses the id captured for this row when it was built.
                                            withContext(Dispatchers.IO) { api.claimPromoOffer(id) }
                                            Toast.makeText(this@FastConnectPromoOffersActivity, "Активировано!", Toast.LENGTH_SHORT).show()
                                            // Re-fetches the whole list so the row's status comes
                                            // from the server.
                                            load()
                                        } catch (e: Exception) {
                                            // On failure the current list stays as it is and only
                                            // a toast reports the error.
                                            Toast.makeText(this@FastConnectPromoOffersActivity, "Ошибка: ${e.message}", Toast.LENGTH_LONG).show()
                                        }
                                    }
                                }
                                .setNegativeButton("Отмена", null).show()
                        }
                    }
                }
            } catch (e: Exception) {
                // Replaces the progress indicator, or any partly built rows, with the error
                // message.
                container.removeAllViews()
                UiComponents.addEmptyState(this@FastConnectPromoOffersActivity, container, "Ошибка: ${e.message}")
            }
        }
    }
}
