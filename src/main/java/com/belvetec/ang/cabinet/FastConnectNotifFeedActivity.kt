package com.belvetec.ang.cabinet

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.belvetec.ang.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.UiComponents

/**
 * The notices the cabinet sent the user, newest first. A tap shows the whole notice with a way to
 * its screen (renewal, top-up history, offers, gifts) and to the notification settings. Opened from
 * the notifications NotificationFeedWorker posts.
 */
class FastConnectNotifFeedActivity : FontScaleBaseActivity() {
    /** One notice: its type ("subscription_expiring", "promo_offer", …), texts and time (epoch millis). */
    class NItem(val type: String, val title: String, val text: String, val ts: Long)

    val api by lazy { CabinetApi(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            window.statusBarColor = getColor(R.color.cabinet_bg)
            window.navigationBarColor = getColor(R.color.cabinet_bg)
        } catch (_: Throwable) {}
        setContentView(R.layout.activity_fc_notif_feed)
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        load()
    }

    private fun load() {
        val container = findViewById<LinearLayout>(R.id.container)
        container.removeAllViews()
        UiComponents.addProgressIndicator(this, container)
        lifecycleScope.launch(block = NotifFeedLoader(this))
    }

    companion object {
        private val targets = listOf(
            listOf("traffic", "expir", "subscription", "renew") to FastConnectRenewalActivity::class.java,
            listOf("balance", "payment", "topup") to FastConnectTransactionsActivity::class.java,
            listOf("promo", "offer", "discount") to FastConnectPromoOffersActivity::class.java,
            listOf("gift") to FastConnectPendingGiftsActivity::class.java,
        )

        /** The screen a notice of [type] leads to, or null when it has none. */
        private fun target(type: String) = targets.firstOrNull { (words, _) -> words.any { type.contains(it, true) } }?.second

        fun time(ts: Long): String = if (ts <= 0) "" else SimpleDateFormat("d MMM, HH:mm", Locale("ru")).format(Date(ts))

        @JvmStatic
        fun onItemClick(activity: FastConnectNotifFeedActivity, item: NItem, view: View) {
            val dialog = AlertDialog.Builder(activity)
                .setTitle(item.title)
                .setMessage(listOf(item.text, time(item.ts)).filter { it.isNotBlank() }.joinToString("\n\n"))
                .setNeutralButton("Настроить уведомления") { _, _ -> NotifFeedCallback(activity, item, 1).invoke() }
                .setNegativeButton("Закрыть", null)
            if (target(item.type) != null) {
                dialog.setPositiveButton("Открыть") { _, _ -> NotifFeedCallback(activity, item, 0).invoke() }
            }
            dialog.show()
        }

        /** Opens the screen of the notice's type. */
        @JvmStatic
        fun itemAction(activity: FastConnectNotifFeedActivity, item: NItem): Any {
            target(item.type)?.let { activity.startActivity(Intent(activity, it)) }
            return Unit
        }

        /** Opens the notification settings, where this kind of notice can be turned off. */
        @JvmStatic
        fun itemAlternateAction(activity: FastConnectNotifFeedActivity, item: NItem): Any {
            activity.startActivity(Intent(activity, FastConnectNotificationsActivity::class.java))
            return Unit
        }
    }
}

/** The feed's loading: the history from the cabinet, then its rows on the main thread. */
class NotifFeedLoader(private val activity: FastConnectNotifFeedActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val items = try {
            withContext(Dispatchers.IO) { loadNotificationHistory(activity.api) }.map { n ->
                FastConnectNotifFeedActivity.NItem(
                    n["type"] as? String ?: "",
                    n["title"] as? String ?: n["heading"] as? String ?: "FastConnect",
                    n["text"] as? String ?: n["message"] as? String ?: n["body"] as? String ?: "",
                    NotificationFeedWorker.toEpochMillis(n),
                )
            }.sortedByDescending { it.ts }
        } catch (e: Exception) {
            val container = activity.findViewById<LinearLayout>(R.id.container)
            container.removeAllViews()
            UiComponents.addErrorText(activity, container, "Не удалось загрузить уведомления: ${e.message}")
            return
        }
        PairCallable(3, activity, items).invoke()
    }

    companion object {
        /** Rows of [items] (NItem), or the empty state; a tap opens the notice. */
        @JvmStatic
        fun showItems(activity: FastConnectNotifFeedActivity, items: List<*>): Any {
            val container = activity.findViewById<LinearLayout>(R.id.container)
            container.removeAllViews()
            if (items.isEmpty()) {
                UiComponents.addEmptyState(activity, container, "Уведомлений пока нет")
                return Unit
            }
            for (item in items.filterIsInstance<FastConnectNotifFeedActivity.NItem>()) {
                val sub = listOf(item.text.take(80), FastConnectNotifFeedActivity.time(item.ts)).filter { it.isNotBlank() }.joinToString(" · ")
                UiComponents.addClickableRow(activity, container, "🔔", item.title, sub) { Unit }
                    .setOnClickListener(PairClickDispatcher(2, activity, item))
            }
            return Unit
        }
    }
}
