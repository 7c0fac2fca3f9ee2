/*
 * Robolectric tests of the app's notification paths against the in-process stub server: push and
 * token handling in the messaging service, the feed worker (including the admin feed), the feed
 * and notification settings screens, and the geo asset updater. setUp prepares MMKV and a freshly
 * reset StubState before each test. Tests seed that state, drive screens through ScreenDriver, and
 * read posted notifications from the shadow NotificationManager. Workers are built on hand-made
 * parameters and their doWork is called directly, without WorkManager scheduling them.
 */
package com.belvetec.ang.cabinet

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.belvetec.ang.R
import com.belvetec.ang.cabinet.ScreenDriver.login
import com.belvetec.ang.cabinet.ScreenDriver.settle
import com.belvetec.ang.cabinet.ScreenDriver.shows
import com.belvetec.ang.cabinet.ScreenDriver.tap
import com.belvetec.ang.util.Utils
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.tencent.mmkv.MMKV
import java.io.File
import java.util.Calendar
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import stubs.server.StubState
import stubs.server.Transaction
import stubs.server.now
import stubs.server.notices
import stubs.server.panel

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read fetches the shadow of the application's NotificationManager again.
     */
    private val nm get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * Set in setUp; tests seed accounts, notices and settings through it and read back what the
     * app sent.
     */
    private lateinit var state: StubState

    @Before fun setUp() {
        // Must run before any mmkvWithID call, whether in the test or in app code.
        MMKV.initialize(app)
        StubServer.start()
        // reset returns the fresh server state, so data left by earlier tests does not carry over.
        state = StubServer.reset()
    }

    /**
     * Lets a worker be constructed and run outside WorkManager: a random id, empty input, no tags
     * and attempt 0. The factory creates nothing, and the progress and foreground updaters throw,
     * so a worker that calls setProgress or setForeground fails the test.
     */
    private fun params() = WorkerParameters(
        UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, Executors.newSingleThreadExecutor(),
        Dispatchers.Default, WorkManagerTaskExecutor(Executors.newSingleThreadExecutor()),
        object : WorkerFactory() { override fun createWorker(c: Context, n: String, p: WorkerParameters) = null },
        ProgressUpdater { _, _, _ -> throw UnsupportedOperationException() }, ForegroundUpdater { _, _, _ -> throw UnsupportedOperationException() },
    )

    /**
     * Each pair becomes a string extra of the Bundle, which RemoteMessage reads as the message's
     * data map.
     */
    private fun push(vararg data: Pair<String, String>) = RemoteMessage(android.os.Bundle().apply { data.forEach { putString(it.first, it.second) } })

    @Test fun ticketReplyShowsInQuietHoursAndOpensTheChat() {
        // Minutes since midnight, e.g. 14:30 gives 870.
        val now = Calendar.getInstance().let { it[Calendar.HOUR_OF_DAY] * 60 + it[Calendar.MINUTE] }
        // Quiet hours run from an hour ago to an hour ahead, so the current time is inside them
        // even across midnight: at 870 it is 810 to 930; at 00:30 (30) it is 1410 to 90.
        MMKV.mmkvWithID("fc_ui").apply { encode("quiet_on", true); encode("quiet_from", (now + 1380) % 1440); encode("quiet_to", (now + 60) % 1440) }
        val service = Robolectric.buildService(FastConnectMessagingService::class.java).create().get()
        service.onMessageReceived(push("type" to "promo", "title" to "Скидка 30%", "body" to "Только сегодня"))
        // The promo must be held back in quiet hours while the ticket reply still shows; single()
        // fails if both or neither were posted.
        service.onMessageReceived(push("type" to "ticket_reply", "ticket_id" to "42", "title" to "Ответ поддержки", "body" to "Готово"))
        val shown = nm.allNotifications.single()
        assertEquals("Ответ поддержки", shown.extras.getString(Notification.EXTRA_TITLE))
        // The PendingIntent's saved intent shows which activity the notification opens and with
        // which extras.
        val open = shadowOf(shown.contentIntent).savedIntent
        assertEquals(FastConnectTicketChatActivity::class.java.name, open.component!!.className)
        assertEquals("42", open.getStringExtra("ticket_id"))
        // A reply to another ticket: each notification opens its own ticket.
        service.onMessageReceived(push("type" to "ticket_reply", "ticket_id" to "43", "title" to "Ответ поддержки", "body" to "Ещё"))
        // Compared as a set, so order does not matter; if the second reply had replaced the first,
        // only 43 would remain.
        assertEquals(setOf("42", "43"), nm.allNotifications.map { shadowOf(it.contentIntent).savedIntent.getStringExtra("ticket_id") }.toSet())
    }

    @Test fun tokenIsUploadedOnlyWhenLoggedInForTheAccountThatSignsIn() {
        // Initializing the default app a second time in the same process throws, so it is done
        // only once.
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApplicationId("1:1234:android:00aa")
                .setApiKey("test-key").setProjectId("fc-test").setGcmSenderId("1234").build())
        }
        FirebaseMessaging.getInstance()
        // Stands for Google's messaging server having handed this device the token: the SDK's cache holds it.
        File(app.noBackupFilesDir, "com.google.android.gms.appid-no-backup").createNewFile()
        // The cached entry holds tok-1 with the installed app's versionCode and the current time.
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit().putString("|T|1234|*",
            JSONObject(mapOf("token" to "tok-1", "appVersion" to app.packageManager.getPackageInfo(app.packageName, 0).versionCode.toString(), "timestamp" to System.currentTimeMillis())).toString()).commit()
        val service = Robolectric.buildService(FastConnectMessagingService::class.java).create().get()
        service.onNewToken("tok-1")
        // The token is kept locally even while nobody is signed in.
        assertEquals("tok-1", app.getSharedPreferences("fastconnect_fcm", 0).getString("token", null))
        Thread.sleep(300)
        // After a short wait the server still holds no tokens, because no account is signed in.
        assertTrue(state.notices.fcmTokens.isEmpty())

        val fcm = app.getSharedPreferences("fastconnect_fcm", 0)
        // Both must hold: the server lists tok-1 under that account's id, and the local marker
        // says tok-1 was registered.
        fun registeredFor(email: String) = state.notices.fcmTokens[state.account(email)!!.id]?.values?.contains("tok-1") == true &&
            fcm.getString("registered_for_token", null) == "tok-1"
        login()
        settle { registeredFor("user@example.com") }
        // Another account signs in after a sign-out on the same device.
        val account = Robolectric.buildActivity(FastConnectAccountActivity::class.java).setup()
        account.get().findViewById<View>(R.id.fcAccountLogout).performClick()
        ScreenDriver.dialogTap("Выйти")
        account.close()
        // Waits for the closed screen's coroutines, sign-out included, to finish before the next
        // sign-in.
        settle { account.get().lifecycleScope.coroutineContext.job.isCompleted }
        login("friend@example.com", "friend-pass-1")
        settle { registeredFor("friend@example.com") }

        // The local marker still says tok-1, yet the same token delivered again must reach the
        // server again.
        state.notices.fcmTokens.clear()
        service.onNewToken("tok-1")
        settle { registeredFor("friend@example.com") }
    }

    /**
     * Three notices against a last shown time of an hour ago: one older (two hours), one of the
     * switched-off promo category (10 minutes), and one new subscription notice (5 minutes). Only
     * the last qualifies.
     */
    @Test fun workerPostsNewItemsOfEnabledCategoriesOnly() {
        val acc = state.account("user@example.com")!!
        val now = System.currentTimeMillis() / 1000
        state.notices.add(acc, "subscription_expiring", "Старое", "уже показано", now - 7200)
        state.notices.add(acc, "promo_offer", "Скидка", "акция", now - 600)
        state.notices.add(acc, "subscription_expiring", "Подписка заканчивается", "осталось 3 дня", now - 300)
        state.notices.settings(acc)["promo_offers_enabled"] = false
        // Stored in milliseconds, while notice times are seconds.
        MMKV.mmkvWithID("fc_notif_feed").encode("last_shown_ts", (now - 3600) * 1000)
        login()
        val result = runBlocking { NotificationFeedWorker(app, params()).doWork() }
        assertEquals(ListenableWorker.Result.success(), result)
        assertEquals(listOf("Подписка заканчивается"), nm.allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE) })
        // The mark moves to the newest shown notice: (now - 300) * 1000.
        assertEquals((now - 300) * 1000, MMKV.mmkvWithID("fc_notif_feed").decodeLong("last_shown_ts", 0))
    }

    @Test fun workerShowsTheAdminFeedToAnAdminWithNoNoticesOfHisOwn() {
        // Fresh activity on the user's account, five minutes old, gives the admin feed something
        // to report.
        state.account("user@example.com")!!.transactions += Transaction(950, "deposit", 50000, "Пополнение", createdAt = now() - 300)
        login("admin@example.com", "admin-pass-1")
        runBlocking { NotificationFeedWorker(app, params()).doWork() }
        val titles = nm.allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE)!! }
        // The title list is the failure message, so a wrong title shows up in the report.
        assertTrue(titles.toString(), titles.isNotEmpty() && titles.all { it.startsWith("Админ · ") })
    }

    @Test fun feedScreenShowsNoticesAndOpensTheirScreen() {
        state.notices.add(state.account("user@example.com")!!, "promo_offer", "Скидка на год", "Только сегодня")
        login()
        val screen = Robolectric.buildActivity(FastConnectNotifFeedActivity::class.java).setup().get()
        settle { screen.shows("Скидка на год") }
        screen.tap("Скидка на год")
        // Tapping a notice opens a dialog, and its confirm button opens the screen that belongs to
        // the notice's type.
        ScreenDriver.dialogTap("Открыть")
        settle { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals(FastConnectPromoOffersActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test fun settingsScreenSwitchesACategoryOnTheServer() {
        login()
        // The «Ещё» screen's row opens the settings.
        val more = Robolectric.buildActivity(FastConnectSettingsActivity::class.java).setup()
        more.get().tap("Уведомления")
        // The intent the settings row started is reused to build the notifications screen.
        val opened = shadowOf(more.get()).nextStartedActivity
        more.destroy()
        val screen = Robolectric.buildActivity(FastConnectNotificationsActivity::class.java, opened).setup().get()
        settle { screen.shows("Акции и скидки") }
        // The admin section is absent for a regular user.
        assertFalse(screen.shows("АДМИНИСТРАТОР"))
        screen.tap("Акции и скидки")
        // Switching the promo row off is saved on the server.
        settle { state.notices.settings(state.account("user@example.com")!!)["promo_offers_enabled"] == false }

        // Refused, the switch goes back, and its animation, still running then, does not move it.
        val row = SupportKit.texts(screen.window.decorView).first { it.text == "Новости" }.parent.parent as ViewGroup
        // The row is the label's grandparent, and its toggle is the row's last child.
        val news = row.getChildAt(row.childCount - 1) as FcToggle
        // With the server stopped, the save of the next switch fails.
        StubServer.stop()
        row.performClick()
        // The refusal comes back before the main thread runs the animation's frames.
        Thread.sleep(1000)
        settle { ShadowToast.showedToast("Не удалось сохранить, проверьте соединение") }
        // The toggle ends checked and fully at its end position, so nothing of the refused change
        // remains.
        assertTrue(news.isChecked && news.progress == 1f)
    }

    @Test fun geoAssetUnder50000BytesIsRefused() {
        // 40 000 bytes is below the 50 000-byte floor.
        state.panel.geoSizes["geosite.dat"] = 40_000
        val result = runBlocking { GeoAssetsUpdater(app, params()).doWork() }
        assertTrue(result is ListenableWorker.Result.Failure)
        val dir = File(Utils.userAssetPath(app))
        // The refusal leaves geoip.dat at 120 000 bytes and leaves neither geosite.dat nor its
        // temporary file behind.
        assertEquals(120_000L, File(dir, "geoip.dat").length())
        assertFalse(File(dir, "geosite.dat").exists())
        assertFalse(File(dir, "geosite.dat.tmp").exists())
    }
}
