/*
 * Drives the TV screens under Robolectric against the stub server, with two bound local sockets
 * imported as servers. Screens built through screen() are recorded, so tearDown can close them and
 * wait for their lifecycle coroutines before stopping the VPN and closing the sockets. Dialogs are
 * separate activities: answerDialog takes the pending result request, builds the dialog, clicks a
 * button and delivers its result back to the opener. The tests cover connecting and disconnecting
 * with confirmation, switching servers, login through pairing by QR or digits, the subscription
 * badge and unlinking.
 */
package com.belvetec.ang.tv

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.belvetec.ang.AppConfig
import com.belvetec.ang.R
import com.belvetec.ang.ShadowVpnBuilder
import com.belvetec.ang.cabinet.CabinetApi
import com.belvetec.ang.handler.AngConfigManager
import com.belvetec.ang.handler.MmkvManager
import com.belvetec.ang.handler.V2RayServiceManager
import com.belvetec.ang.service.V2RayVpnService
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.tencent.mmkv.MMKV
import java.net.ServerSocket
import java.time.Duration
import kotlinx.coroutines.job
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import stubs.server.StubNodes
import stubs.server.StubServer
import unnamed.PairStatus

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class TvScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val api = CabinetApi(app)
    /**
     * Two bound sockets on free ports, whose ports become the imported servers Node0 and Node1;
     * tearDown closes them.
     */
    private val nodes = List(2) { ServerSocket(0) }

    @Before fun setUp() {
        StubServer.start()
        StubServer.reset()
        MMKV.initialize(app)
        // The main screen's automatic update check (UpdateCheckerTest's part) would open its dialog
        // on a later test's main thread: it counts as just done.
        app.getSharedPreferences("fastconnect_updates", 0).edit().putLong("last_check_ts", System.currentTimeMillis()).commit()
        // A free port is found by opening and closing a socket, then stored as the SOCKS port
        // setting.
        MMKV.mmkvWithID("fc_settings").encode(AppConfig.PREF_SOCKS_PORT, ServerSocket(0).use { it.localPort }.toString())
        AngConfigManager.importBatchConfig(nodes.mapIndexed { i, n -> "vless://id@127.0.0.1:${n.localPort}?security=none#🇩🇪 Node$i" }.joinToString("\n"), "", true)
    }

    @After fun tearDown() {
        // The screens end as Android ends them, and the work they started ends within the test, so
        // none of it reaches the next test's main thread.
        screens.forEach { it.close() }
        // Each screen's lifecycleScope job must complete before the VPN is stopped.
        waitFor("the screens' work") { screens.all { it.get().lifecycleScope.coroutineContext.job.isCompleted } }
        V2RayServiceManager.stopVService(app)
        nodes.forEach { it.close() }
    }

    /**
     * Only screens built through screen() land here; activities built directly with
     * Robolectric.buildActivity are not closed by tearDown.
     */
    private val screens = mutableListOf<ActivityController<out ComponentActivity>>()

    private fun <T : ComponentActivity> screen(type: Class<T>, intent: Intent? = null) =
        Robolectric.buildActivity(type, intent).setup().also { screens += it }

    /**
     * Signs in as the stub's user account, and handleAuthResponse stores the resulting session for
     * the screens to read.
     */
    private fun login() = api.handleAuthResponse(api.emailLogin("user@example.com", "user-pass-1"))

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Up to 400 rounds, checking before each step. Each round advances the main looper's clock by
     * 100 ms, running any delayed tasks that fall due, then sleeps 5 ms so background threads can
     * progress. That allows about 40 seconds of looper time.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        repeat(400) {
            if (cond()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
        fail("timed out: $what")
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Runs the VPN service the screen started, as Android would. */
    private fun runStartedService() {
        Robolectric.buildService(V2RayVpnService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        idle()
    }

    private fun mainScreen() = screen(TvMainActivity::class.java)

    /** Answers the dialog the screen has just opened with its cancel or confirm button. */
    private fun answerDialog(from: Activity, button: Int): TvDialogActivity {
        // Taking the request removes it from the queue, so each dialog is answered once.
        val ask = shadowOf(from).nextStartedActivityForResult
        val dialog = screen(TvDialogActivity::class.java, ask.intent).get()
        dialog.findViewById<View>(button).performClick()
        assertTrue(dialog.isFinishing)
        // Delivers the dialog's result code and intent to the opener, as Android does when the
        // dialog finishes.
        shadowOf(from).receiveResult(ask.intent, shadowOf(dialog).resultCode, shadowOf(dialog).resultIntent)
        return dialog
    }

    @Test fun okConnectsThenDisconnects() {
        login()
        val main = mainScreen().get()
        main.findViewById<View>(R.id.toggle_button).performClick()
        // The status reads as connecting before the started service has run, and as protected
        // right after.
        assertEquals("ПОДКЛЮЧАЮСЬ…", text(main, R.id.status_text))
        runStartedService()
        assertEquals("СОЕДИНЕНИЕ ЗАЩИЩЕНО", text(main, R.id.status_text))
        assertEquals("Node0", text(main, R.id.server_text))
        assertTrue(V2RayServiceManager.isRunning())
        // The badge is filled asynchronously, so the test waits for text before checking it.
        waitFor("badge") { text(main, R.id.sub_badge).isNotEmpty() }
        assertEquals("Стандарт · активна", text(main, R.id.sub_badge))

        // Opened again while the tunnel is up, the screen shows it up; once closed, its timer stands.
        val again = Robolectric.buildActivity(TvMainActivity::class.java).setup()
        assertEquals("СОЕДИНЕНИЕ ЗАЩИЩЕНО", text(again.get(), R.id.status_text))
        // After destroy, 1.1 seconds of real time and 3 seconds of looper time pass. The timer
        // text must not change, which shows that a destroyed screen stops updating it.
        again.pause().stop().destroy()
        val time = text(again.get(), R.id.timer_text)
        Thread.sleep(1100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(time, text(again.get(), R.id.timer_text))

        // Connected, OK asks first (once the screen's server sync is over, which may select another
        // server); cancelling keeps the tunnel up.
        waitFor("the server sync") { main.lifecycleScope.coroutineContext.job.children.none() }
        val server = MmkvManager.decodeServerConfig(MmkvManager.getSelectServer()!!)!!.remarks
        main.findViewById<View>(R.id.toggle_button).performClick()
        val asked = answerDialog(main, R.id.dlg_cancel)
        assertEquals("Отключить VPN?", text(asked, R.id.dlg_title))
        // The dialog's subtitle begins with the selected server's remarks followed by " · ".
        assertTrue(text(asked, R.id.dlg_sub_value).startsWith("$server · "))
        assertEquals("СОЕДИНЕНИЕ ЗАЩИЩЕНО", text(main, R.id.status_text))
        assertTrue(V2RayServiceManager.isRunning())

        main.findViewById<View>(R.id.toggle_button).performClick()
        answerDialog(main, R.id.dlg_confirm)
        idle()
        assertEquals("НЕ ПОДКЛЮЧЕНО", text(main, R.id.status_text))
        assertEquals("VPN отключён", text(main, R.id.hint_text))
        assertFalse(V2RayServiceManager.isRunning())
    }

    @Test fun pickedTileReconnectsToIt() {
        login()
        val controller = mainScreen()
        val main = controller.get()
        // The screen's own sync brings the account's servers, which the picker then shows.
        waitFor("the account's servers") { TvServerListActivity.getAllServerGuids().size == StubNodes.nodes.size }
        main.findViewById<View>(R.id.toggle_button).performClick()
        runStartedService()
        main.findViewById<View>(R.id.btn_select_server).performClick()
        val list = screen(TvServerListActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).get()
        // The grid's first child is a row. Clicking that row's second tile picks a server other
        // than Node0, as asserted below.
        val row = list.findViewById<ViewGroup>(R.id.tv_server_grid).getChildAt(0) as ViewGroup
        val current = MmkvManager.getSelectServer()
        row.getChildAt(1).performClick()
        // While connected the pick asks first and switches only on the confirmation.
        assertEquals(current, MmkvManager.getSelectServer())
        assertFalse(list.isFinishing)
        val asked = answerDialog(list, R.id.dlg_confirm)
        assertEquals("Сменить сервер?", text(asked, R.id.dlg_title))
        val picked = MmkvManager.decodeServerConfig(MmkvManager.getSelectServer()!!)!!.remarks
        assertFalse(picked == "🇩🇪 Node0")
        assertEquals(picked, text(asked, R.id.dlg_sub_value))

        // After confirmation the list starts an activity. That intent is handed to the main
        // screen's controller with newIntent, and the main screen then starts the service again.
        val back = shadowOf(list).nextStartedActivity
        assertTrue(list.isFinishing)
        controller.newIntent(back)
        runStartedService()
        assertEquals("СОЕДИНЕНИЕ ЗАЩИЩЕНО", text(main, R.id.status_text))
        assertEquals(TvServerListActivity.removeFlagPrefix(picked), text(main, R.id.server_text))
    }

    @Test fun startWithoutLoginLeadsToPairing() {
        // Android goes on to onDestroy when onCreate finishes the screen.
        val main = Robolectric.buildActivity(TvMainActivity::class.java).create().get()
        assertTrue(main.isFinishing)
        val login = Robolectric.buildActivity(TvLoginActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        login.findViewById<View>(R.id.tv_login_pair).performClick()
        assertEquals(TvPairActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test fun noSubscriptionBadge() {
        api.handleAuthResponse(api.emailLogin("friend@example.com", "friend-pass-1"))
        val main = mainScreen().get()
        waitFor("badge") { text(main, R.id.sub_badge).isNotEmpty() }
        assertEquals("Подписки нет", text(main, R.id.sub_badge))
    }

    @Test fun phoneApprovalPairsTheTv() {
        val pair = screen(TvPairActivity::class.java).get()
        // The QR image is drawn asynchronously, so the test waits for the drawable.
        waitFor("QR") { pair.qrImage.drawable != null }
        val qr = (pair.qrImage.drawable as BitmapDrawable).bitmap
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        // The image is the code alone, as drawn (without the hint, zxing's finder misreads some codes).
        val source = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels)))
        val link = QRCodeReader().decode(source, mapOf(DecodeHintType.PURE_BARCODE to true)).text
        // The phone, signed in with its own stored session, approves what it scanned.
        val phone = CabinetApi(object : ContextWrapper(app) {
            // Preference file names get a "phone_" prefix, so the phone's session is stored apart
            // from the TV's, and api stays logged out until pairing completes.
            override fun getSharedPreferences(name: String, mode: Int) = super.getSharedPreferences("phone_$name", mode)
        })
        phone.handleAuthResponse(phone.emailLogin("user@example.com", "user-pass-1"))
        // The pairing session value is the part of the decoded link after "s=".
        phone.pairTvApprove(link.substringAfter("https://portal.example/tv?s="))
        assertFalse(api.isLoggedIn())

        // peek leaves the started activity in the queue, so the next line can still take it.
        waitFor("main screen") { shadowOf(pair).peekNextStartedActivity() != null }
        assertEquals(TvMainActivity::class.java.name, shadowOf(pair).nextStartedActivity.component!!.className)
        assertTrue(api.isLoggedIn())
        assertEquals("user@example.com", api.getEmail())
    }

    @Test fun sixWrongDigitsShowTheError() {
        val pair = screen(TvPairActivity::class.java).get()
        listOf(R.id.pair_key_1, R.id.pair_key_2, R.id.pair_key_3, R.id.pair_key_4, R.id.pair_key_5, R.id.pair_key_6)
            .forEach { pair.findViewById<View>(it).performClick() }
        // Keys 1 to 6 give a wrong code, and the state turns BAD once the check answers.
        waitFor("BAD") { pair.state == PairStatus.BAD }
        assertEquals("Неверный код — наберите заново", text(pair, R.id.pair_status))
        assertFalse(api.isLoggedIn())
        // The next digit starts a new code.
        pair.findViewById<View>(R.id.pair_key_7).performClick()
        // After BAD, the input holds only the new digit.
        assertEquals("7", pair.input.toString())
    }

    @Test fun unlinkAsksThenReturnsToLogin() {
        login()
        val main = mainScreen().get()
        main.findViewById<View>(R.id.btn_logout).performClick()
        val ask = shadowOf(main).nextStartedActivityForResult
        // Built directly rather than through screen(), so tearDown does not close this dialog.
        val dialog = Robolectric.buildActivity(TvDialogActivity::class.java, ask.intent).setup().get()
        assertEquals("Отвязать телевизор?", text(dialog, R.id.dlg_title))
        dialog.findViewById<View>(R.id.dlg_confirm).performClick()
        assertTrue(dialog.isFinishing)

        shadowOf(main).receiveResult(ask.intent, shadowOf(dialog).resultCode, shadowOf(dialog).resultIntent)
        assertEquals(TvLoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertFalse(api.isLoggedIn())
    }
}
