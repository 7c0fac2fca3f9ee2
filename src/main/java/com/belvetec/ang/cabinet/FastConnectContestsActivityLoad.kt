/*
 * Fills a contests screen's LinearLayout by fetching four data sets on the IO dispatcher, then
 * clearing and rebuilding the layout on the caller's context. Sections appear in a fixed order:
 * the referral contest, active games with a footnote, past results, and a referral footer. When
 * every fetch yields nothing, one icon message replaces all sections.
 */
package com.belvetec.ang.cabinet

import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView
import com.belvetec.ang.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.UiComponents.addIconMessage

// A failed request counts as "no referral contest" or as an empty list.
internal suspend fun FastConnectContestsActivity.loadSections(layout: LinearLayout) {
    // The four requests run one after another, not in parallel, because each withContext suspends
    // until its call returns.
    val referral = withContext(Dispatchers.IO) {
        runCatching { api.getReferralContest() }.getOrNull()
    }
    val contests = withContext(Dispatchers.IO) {
        runCatching { api.getContests() }.getOrNull().orEmpty()
    }
    val pastContests = withContext(Dispatchers.IO) {
        runCatching { api.getContestsHistory() }.getOrNull().orEmpty()
    }
    val pastReferrals = withContext(Dispatchers.IO) {
        runCatching { api.getReferralContestHistory() }.getOrNull().orEmpty()
    }
    // Clearing happens only after all fetches finish, so earlier content stays visible while
    // loading.
    layout.removeAllViews()

    if (referral != null) referralContest(layout, referral)

    // The empty message appears only when there is no referral contest, because a non-null
    // referral has already been drawn above.
    if (referral == null && contests.isEmpty() && pastContests.isEmpty() && pastReferrals.isEmpty()) {
        addIconMessage(this, layout, "Активных конкурсов нет", "загляните позже — разыгрываем дни подписки и промокоды", R.drawable.ic_gift)
        return
    }

    if (contests.isNotEmpty()) {
        layout.addView(caption("ИГРЫ"))
        contests.forEach { layout.addView(contestCard(it)) }
        layout.addView(TextView(this).apply {
            text = "участие бесплатное · призы зачисляются автоматически"
            textSize = 9.5f
            setTextColor(col(R.color.defaultTextColor))
            typeface = mono()
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                topMargin = d(4)
                bottomMargin = d(4)
                leftMargin = d(4)
            }
        })
    }
    // One history list having items is enough, and pastSection receives both lists even if the
    // other is empty.
    if (pastReferrals.isNotEmpty() || pastContests.isNotEmpty()) pastSection(layout, pastReferrals, pastContests)
    referral?.let {
        layout.addView(TextView(this).apply {
            // If ends_at is missing, not a String, or fmtDate returns null, filterNotNull drops
            // the second part and only the paid-subscriptions note remains.
            text = listOf("учитываются только оплаченные подписки", fmtDate(it["ends_at"] as? String)?.let { d -> "итоги $d" }).filterNotNull().joinToString("  ·  ")
            textSize = 9.5f
            typeface = mono()
            gravity = Gravity.CENTER
            setTextColor(col(R.color.defaultTextColor))
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = d(16); bottomMargin = d(8) }
        })
    }
}
