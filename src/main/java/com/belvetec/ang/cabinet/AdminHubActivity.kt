/*
 * Shows the admin menu: after the admin check, eight clickable rows, each with an emoji, a title
 * and a short description. Each row is built with AdminHubInvoker, which gets this activity and
 * the row's position in rows. The companion's open* functions each start one admin screen with an
 * explicit Intent, using this hub as the context. They return Unit typed as Any, so the Java-style
 * callers get a value back.
 */
package com.belvetec.ang.cabinet

import android.content.Intent
import android.os.Bundle
import unnamed.AdminHubInvoker
import unnamed.UiComponents

/** Админка: вход во все админские экраны (виден только при role_level > 0). */
class AdminHubActivity : FontScaleBaseActivity() {

    val api by lazy { CabinetApi(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = simpleScreen("Админка")
        // Stops before any row is built when adminOnly returns false.
        if (!adminOnly(api)) return
        val rows = listOf(
            Triple("📊", "Статистика", "Пользователи, выручка, ноды, система"),
            Triple("👥", "Пользователи", "Поиск, карточка, подписка и баланс"),
            Triple("📣", "Рассылки", "Сообщение всем или части пользователей"),
            Triple("💬", "Тикеты", "Обращения в поддержку"),
            Triple("💸", "Выводы", "Заявки на вывод реферальных"),
            Triple("🏷", "Промо-предложения", "Предложения и шаблоны"),
            Triple("🎯", "Колесо", "Настройки и призы колеса удачи"),
            Triple("🖥", "Серверы", "Серверы и ноды"),
        )
        // The index i is the row's position in rows, as handed to AdminHubInvoker. Reordering the
        // list changes which index each row passes.
        rows.forEachIndexed { i, (emoji, title, value) ->
            UiComponents.addClickableRow(this, root, emoji, title, value, AdminHubInvoker(this, i))
        }
    }

    companion object {
        /**
         * Shared by every open* function. It starts the screen on top of the hub, which stays in
         * the back stack.
         */
        private fun open(hub: AdminHubActivity, screen: Class<*>): Any {
            hub.startActivity(Intent(hub, screen))
            return Unit
        }

        @JvmStatic fun openStatsScreen(hub: AdminHubActivity): Any = open(hub, AdminStatsActivity::class.java)
        @JvmStatic fun openUsersScreen(hub: AdminHubActivity): Any = open(hub, AdminUsersActivity::class.java)
        @JvmStatic fun openBroadcastsScreen(hub: AdminHubActivity): Any = open(hub, AdminBroadcastsActivity::class.java)
        @JvmStatic fun openTicketsScreen(hub: AdminHubActivity): Any = open(hub, AdminTicketsActivity::class.java)
        @JvmStatic fun openWithdrawalsScreen(hub: AdminHubActivity): Any = open(hub, AdminWithdrawalsActivity::class.java)
        @JvmStatic fun openPromoOffersScreen(hub: AdminHubActivity): Any = open(hub, AdminPromoOffersActivity::class.java)
        @JvmStatic fun openWheelScreen(hub: AdminHubActivity): Any = open(hub, AdminWheelActivity::class.java)
        @JvmStatic fun openServersScreen(hub: AdminHubActivity): Any = open(hub, AdminServersActivity::class.java)
    }
}
