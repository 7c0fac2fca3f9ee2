/*
 * Fetches a user and that user's devices on the IO dispatcher, then rebuilds the card inside the
 * given layout. Each field is read from one of several possible response shapes, with fallbacks.
 * The card is built by calling the section builders in a fixed order. Loading also sets the
 * activity's username and blocked fields. Any exception replaces the layout's content with an
 * error line.
 */
package com.belvetec.ang.cabinet

import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.belvetec.ang.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.FontLoader
import unnamed.UiComponents

suspend fun AdminUserCardActivity.loadUserCard(layout: LinearLayout) {
    try {
        // The two fetches run one after the other, not in parallel. If either one throws, control
        // jumps straight to the catch block.
        val userResponse = withContext(Dispatchers.IO) { fetchUserResponse() }
        val devicesResponse = withContext(Dispatchers.IO) { fetchDevicesResponse() }

        // Accepts both a response wrapped as {"user": {...}} and a flat user object. When "user"
        // is missing or is not a map, the top level itself is read.
        @Suppress("UNCHECKED_CAST")
        val userRoot = (userResponse["user"] as? Map<String, Any?>) ?: userResponse

        // Views are cleared only after both fetches return, so the old card stays visible while
        // the requests run.
        layout.removeAllViews()

        // Writes to the activity's username field, which the subtitle chain below uses as a
        // fallback; a missing value becomes an empty string.
        username = userRoot["username"] as? String ?: ""
        val email = userRoot["email"] as? String
        val telegramId = (userRoot["telegram_id"] as? Number)?.toLong()
        val firstName = (userRoot["first_name"] as? String)?.takeIf { it.isNotBlank() }
        val lastName = (userRoot["last_name"] as? String)?.takeIf { it.isNotBlank() }

        // The name is chosen in this order: display_name, then full_name, then first and last name
        // joined by a space. For example, first "Ann" with a blank last name gives "Ann".
        var displayName = listOfNotNull(firstName, lastName).joinToString(" ")
        (userRoot["display_name"] as? String)?.takeIf { it.isNotBlank() }?.let { displayName = it }
            ?: (userRoot["full_name"] as? String)?.takeIf { it.isNotBlank() }?.let { displayName = it }

        // For example, with no names and username "ivan", the subtitle is "@ivan"; with nothing
        // set at all, it is a dash.
        val subtitle = displayName.takeIf { it.isNotBlank() }
            ?: username.takeIf { it.isNotBlank() }?.let { "@$it" }
            ?: email
            ?: telegramId?.let { "TG $it" }
            ?: "—"

        // Only a real Boolean true marks the user as blocked; a missing or non-boolean value gives
        // false.
        blocked = userRoot["is_blocked"] as? Boolean == true

        val balance = (userRoot["balance_kopeks"] as? Number)?.toLong() ?: 0L
        // The top-level total_paid_kopeks wins over the one inside the user object; if both are
        // absent the total is 0.
        val totalPaid = ((userResponse["total_paid_kopeks"]
            ?: userRoot["total_paid_kopeks"]) as? Number)?.toLong() ?: 0L
        val createdAt = userRoot["created_at"] as? String ?: ""

        // The subscription is taken from the top level first, then from the user object, and may
        // end up null.
        @Suppress("UNCHECKED_CAST")
        val subscription = (userResponse["subscription"] as? Map<String, Any?>)
            ?: (userRoot["subscription"] as? Map<String, Any?>)

        // The subscription's own status wins over subscription_status; the value is lowercased,
        // and it is empty if neither exists.
        val subStatus = (subscription?.get("status") as? String)?.lowercase()
            ?: (userRoot["subscription_status"] as? String)?.lowercase()
            ?: ""

        // Each builder appends to the layout, so this call order is the on-screen order.
        headerCard(layout, displayName, subtitle, username, createdAt, subStatus, email, telegramId)
        tiles(layout, balance, totalPaid)
        subscriptionCard(layout, subscription)
        actionChips(layout)
        dangerActions(layout)

        // Devices may come from the devices response or be embedded in the user response
        @Suppress("UNCHECKED_CAST")
        val devicesList = (devicesResponse?.get("devices") as? List<Map<String, Any?>>)
            ?: (devicesResponse?.get("items") as? List<Map<String, Any?>>)
            ?: (userResponse["devices"] as? List<Map<String, Any?>>)
            ?: emptyList()

        devicesSection(layout, devicesList)

        // A value of the wrong type falls through to the next key, exactly as an absent key would.
        @Suppress("UNCHECKED_CAST")
        val payments = (userResponse["recent_transactions"] as? List<Map<String, Any?>>)
            ?: (userResponse["payments"] as? List<Map<String, Any?>>)
            ?: emptyList()

        paymentsSection(layout, payments)

        // The footer note is appended last, so it sits below the payments.
        layout.addView(TextView(this).apply {
            text = "данные о трафике не храним · только метаданные подписки"
            gravity = Gravity.CENTER
            textSize = 9f
            setTextColor(col(R.color.fg_dim))
            typeface = FontLoader.load(R.font.jetbrains_mono_regular, this@loadUserCard)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = d(16); bottomMargin = d(8) }
        })
    } catch (e: Exception) {
        // Clearing the layout removes any sections built before the failure, so only the error
        // text remains.
        layout.removeAllViews()
        UiComponents.addErrorText(
            this,
            layout,
            "Ошибка: ${e.message}"
        )
    }
}
