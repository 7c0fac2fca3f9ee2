/*
 * Appends one card per activated promocode to the given box, or a single placeholder line when
 * there are no items. Each card is a horizontal row: the code in a chip, a weighted column with
 * the title and an optional subtitle, and a status label. One active flag per item picks the
 * colours, the subtitle and the status word. Views are only ever added, so running this twice on
 * the same box duplicates the content.
 */
package com.belvetec.ang.cabinet

import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.belvetec.ang.R

suspend fun FastConnectPromoActivity.loadMyCodes(box: LinearLayout) {
    val items = fetchMyCodeItems() ?: emptyList()
    // A failed fetch (null) and an empty list both end here.
    if (items.isEmpty()) {
        box.addView(TextView(this).apply {
            text = "Активированных кодов пока нет"; textSize = 12f; setTextColor(col(R.color.fc_text_mute)); typeface = body()
            layoutParams = LinearLayout.LayoutParams(-1, -2).apply { leftMargin = d(2) }
        }); return
    }
    items.forEach { item ->
        val code = item["code"] as? String ?: "—"
        val title = item["title"] as? String ?: "Промокод"
        val usedAt = (item["used_at"] as? String)?.let { fmtDate(it) }
        // An item is active if is_active is true. Failing that, it is active if valid_until is
        // present and usedAt is null. For example, is_active missing, valid_until set and no
        // used_at gives active.
        val active = (item["is_active"] as? Boolean == true) || ((item["valid_until"] as? String) != null && usedAt == null)
        val validUntil = (item["valid_until"] as? String)?.let { fmtDate(it) }
        val card = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
            background = GradientDrawable().apply { cornerRadius = d(14).toFloat(); setColor(if (active) tint(R.color.fc_green, 20) else col(R.color.fc_card)); setStroke(d(1), if (active) tint(R.color.fc_green, 66) else col(R.color.fc_line)) }
            setPadding(d(13), d(12), d(13), d(12))
            layoutParams = LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = d(8) }
        }
        card.addView(TextView(this).apply {
            text = code; textSize = 10f; setTextColor(if (active) col(R.color.fc_green) else col(R.color.fc_text_dim)); typeface = mono()
            background = GradientDrawable().apply { cornerRadius = d(8).toFloat(); setColor(if (active) tint(R.color.fc_green, 36) else col(R.color.fc_track)) }
            setPadding(d(9), d(7), d(9), d(7))
            layoutParams = LinearLayout.LayoutParams(-2, -2).apply { marginEnd = d(11) }
        })
        card.addView(LinearLayout(this).apply {
            // Width 0 with weight 1 makes this column fill the space left between the chip and the
            // status label.
            orientation = LinearLayout.VERTICAL; layoutParams = LinearLayout.LayoutParams(0, -2, 1f)
            addView(TextView(this@loadMyCodes).apply { text = title; textSize = 13f; setTextColor(col(R.color.fc_text)); typeface = body() })
            // An active code with an expiry date shows that date. Otherwise it shows the used date
            // if there is one, and otherwise no subtitle line.
            val sub = when { active && validUntil != null -> "активен до $validUntil"; usedAt != null -> "использован $usedAt"; else -> null }
            if (sub != null) addView(TextView(this@loadMyCodes).apply { text = sub; textSize = 9.5f; setTextColor(col(R.color.fc_text_mute)); typeface = mono(); layoutParams = LinearLayout.LayoutParams(-1, -2).apply { topMargin = d(3) } })
        })
        card.addView(TextView(this).apply {
            // The status has only two values: any item that isn't active is labelled used, even
            // without a used_at date.
            text = if (active) "активен" else "использован"; textSize = 9.5f; typeface = mono(); setTextColor(if (active) col(R.color.fc_green) else col(R.color.fc_text_mute))
            layoutParams = LinearLayout.LayoutParams(-2, -2).apply { marginStart = d(8) }
        })
        box.addView(card)
    }
}
