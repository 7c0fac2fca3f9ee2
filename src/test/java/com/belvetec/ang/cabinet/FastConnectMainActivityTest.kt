/*
 * Robolectric tests of the fast-connect main screen, run against a stub server that each test
 * instance starts and resets and then edits directly. Before each test the user is signed in and
 * the update check is marked as just run, so only the tests that remove that timestamp see a
 * background check. The tests drive the screen through its views and shadows: a smart connect and
 * disconnect with a VPN service built by hand, the expiry banner and a renewal through its dialog,
 * the what's-new screen keyed to a stored version, and update notices under the default and auto
 * policies. Work that finishes later is awaited with waitFor, whose result is then used as a
 * non-null value.
 */
package com.belvetec.ang.cabinet

import android.app.Activity
import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.belvetec.ang.R
import com.belvetec.ang.ShadowVpnBuilder
import com.belvetec.ang.handler.AngConfigManager
import com.belvetec.ang.handler.MmkvManager
import com.belvetec.ang.handler.V2RayServiceManager
import com.belvetec.ang.service.V2RayVpnService
import java.time.Duration
import kotlinx.coroutines.job
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import stubs.server.StubServer
import stubs.server.now
import stubs.server.panel

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class FastConnectMainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The field holds what reset returns, not what start returns, so every test instance begins
     * from the server's reset data.
     */
    private val state = StubServer.start().let { StubServer.reset() }
    /**
     * This is the server's own account object, so setting its subscription end here changes what
     * the server answers the app.
     */
    private val user = state.account("user@example.com")!!

    /**
     * The tests write last_check_ts, update_policy and last_seen_version here to steer what the
     * main screen does when it opens.
     */
    private val updates = app.getSharedPreferences("fastconnect_updates", 0)

    @Before fun setUp() {
        signIn(app)
        // The main screen's update check counts as just done; its own test clears this.
        updates.edit().putLong("last_check_ts", System.currentTimeMillis()).commit()
    }

    /**
     * setup() takes the activity through create, start and resume, so the returned screen is shown
     * and its startup work has begun.
     */
    private fun open() = Robolectric.buildActivity(FastConnectMainActivity::class.java).setup().get()

    @Test fun smartConnectStartsOnTheAnsweringServerThenDisconnects() {
        // The subscription is imported before opening so that a server with this name exists and
        // can be selected as the starting, unreachable choice.
        AngConfigManager.importBatchConfig(CabinetApi(app).getSubscriptionUrlWithFallback(), "", true)
        val dead = guidNamed("Финляндия")
        MmkvManager.setSelectServer(dead)
        val act = open()
        assertTrue(act.findViewById<Switch>(R.id.fcMainSmart).isChecked)
        act.findViewById<View>(R.id.fcMainConnect).performClick()

        // Android asks the user's consent to the VPN; given.
        shadowOf(act).receiveResult(shadowOf(act).nextStartedActivity, Activity.RESULT_OK, null)
        // After consent, the screen starts the VPN service through the application. Robolectric
        // only records that start, so the test builds the service from the recorded intent and
        // sends its start command.
        val start = waitFor { shadowOf(app).nextStartedService }
        Robolectric.buildService(V2RayVpnService::class.java, start).create().startCommand(0, 1)
        val status = act.findViewById<TextView>(R.id.fcMainStatus)
        waitFor { status.text.toString().takeIf { it == "Подключено" } }
        assertTrue(V2RayServiceManager.isRunning())
        // Smart mode has moved the selection off the unreachable server it began on.
        assertNotEquals(dead, MmkvManager.getSelectServer())
        // The delay line: a time through the connected node, no answer through a dead one.
        val ping = act.findViewById<TextView>(R.id.fcMainPing)
        // Moving the main looper on by one second lets the delayed ping measurement run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitFor { ping.text.toString().takeIf { it.matches(Regex("Задержка: \\d+ мс")) } }
        // The network tuning that follows a connect (a changed choice restarts the tunnel) is over.
        waitFor { act.takeIf { it.lifecycleScope.coroutineContext.job.children.none { job -> job.isActive } } }
        shadowOf(Looper.getMainLooper()).idle()
        // The live selection is kept so it can be restored after the unreachable server has been
        // measured and before disconnecting.
        val live = MmkvManager.getSelectServer()!!
        MmkvManager.setSelectServer(dead)
        FastConnectMainActivity.runRealPingMeasure(act)
        waitFor { ping.text.toString().takeIf { it == "Задержка: нет ответа" } }
        MmkvManager.setSelectServer(live)

        // A second click on the same button disconnects.
        act.findViewById<View>(R.id.fcMainConnect).performClick()
        waitFor { status.text.toString().takeIf { it == "Не подключено" } }
        assertFalse(V2RayServiceManager.isRunning())
    }

    @Test fun bannerShowsForTwoDaysLeftNotForTen() {
        // Times are in seconds: 2 * 86_400 = 172_800, which is two days from now, inside the
        // banner's range.
        user.subscription!!.endsAt = now() + 2 * 86_400L
        val act = open()
        val banner = act.findViewById<View>(R.id.expiryBanner)
        waitFor { banner.takeIf { it.visibility == View.VISIBLE } }
        assertEquals("Осталось 2 дня — продлите, чтобы не потерять доступ", act.findViewById<TextView>(R.id.tvExpS).text)

        user.subscription!!.endsAt = now() + 10 * 86_400L
        // Called directly so the check runs again on the changed server data without recreating
        // the screen.
        act.setupExpiryBanner()
        waitFor { banner.takeIf { it.visibility == View.GONE } }
    }

    @Test fun renewalFromTheBannerSpendsTheBalanceAndTheBannerGoes() {
        user.subscription!!.endsAt = now() + 2 * 86_400L
        val act = open()
        val banner = act.findViewById<View>(R.id.expiryBanner)
        waitFor { banner.takeIf { it.visibility == View.VISIBLE } }
        act.findViewById<View>(R.id.btnExpRenew).performClick()
        val dialog = waitFor { ShadowDialog.getLatestDialog() as AlertDialog? }
        // The positive button confirms the renewal in the dialog that the banner's renew button
        // opened.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        waitFor { banner.takeIf { it.visibility == View.GONE } }
        // The stub balance of 25_000 kopeks minus the 19_900 price leaves 5_100.
        assertEquals(25_000L - 19_900L, user.balanceKopeks)
        // The renewal adds 30 days to the 2 that were left, giving 32.
        assertEquals(32, user.subscription!!.remainingDays())
    }

    @Test fun whatsNewOpensOnceAfterAVersionChange() {
        // Each call builds a fresh screen, takes whatever it started and closes it. It returns
        // null when nothing was started.
        fun opened() = Robolectric.buildActivity(FastConnectMainActivity::class.java).setup()
            .let { main -> shadowOf(main.get()).nextStartedActivity.also { main.close() } }
        // A first install only records the version.
        assertNull(opened())
        // Storing a version other than the current one makes the next open count as a version
        // change. The open after that sees the version already recorded and starts nothing.
        updates.edit().putString("last_seen_version", "3.6.20").commit()
        assertEquals(FastConnectWhatsNewActivity::class.java.name, opened()!!.component!!.className)
        assertNull(opened())
    }

    @Test fun theMainScreenRunsTheBackgroundUpdateCheck() {
        updates.edit().remove("last_check_ts").commit()
        open()
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        val shown = waitFor { nm.allNotifications.firstOrNull { it.extras.getString(Notification.EXTRA_TITLE) == "Доступна версия 3.7.0" } }
        // The notice's content intent leads to the update screen.
        assertEquals(FastConnectUpdateActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)
    }

    @Test fun theAutoPolicyDownloadsTheUpdateOnWifiBeforeTheNotice() {
        // The check must be due (timestamp removed) and the policy set to auto before the screen
        // opens.
        updates.edit().remove("last_check_ts").putString("update_policy", "auto").commit()
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // The connection is reported as Wi-Fi both through the older NetworkInfo and through
        // capabilities that have internet and are not metered.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
        })
        open()
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        waitFor { nm.allNotifications.firstOrNull { it.extras.getString(Notification.EXTRA_TITLE) == "Обновление 3.7.0 готово к установке" } }
        // The file the checker returns as verified must hold exactly the APK bytes that the stub
        // panel serves.
        assertArrayEquals(state.panel.apk, UpdateChecker.getVerifiedApkFile(app, "3.7.0")!!.readBytes())
    }
}
