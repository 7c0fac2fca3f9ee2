/*
 * Each test instance resets the stub server and initialises MMKV, then works through the app's
 * screens, typing into fields and tapping views or dialog buttons by their visible text through
 * ScreenDriver. Results are checked on the screen, in the next started activity, and in the stub
 * server's own state: accounts, verification tokens, deep links and sessions. The helpers type
 * text, find a field's error line, read the next started activity after settling, and walk view
 * trees for edit fields in layout order. The last test changes process-wide AppCompat night mode
 * and locales, and it sets them back at its end.
 */
package com.belvetec.ang.cabinet

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.belvetec.ang.R
import com.belvetec.ang.cabinet.ScreenDriver.dialogTap
import com.belvetec.ang.cabinet.ScreenDriver.login
import com.belvetec.ang.cabinet.ScreenDriver.settle
import com.belvetec.ang.cabinet.ScreenDriver.shows
import com.belvetec.ang.cabinet.ScreenDriver.tap
import com.belvetec.ang.handler.AngConfigManager
import com.belvetec.ang.handler.MmkvManager
import com.belvetec.ang.service.V2RayVpnService
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import stubs.server.DeepLink
import stubs.server.StubServer
import stubs.server.now

/** Issue 8: sign-in and registration, Telegram login, logout, account, password, onboarding. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val state = StubServer.start().let { StubServer.reset() }
    /**
     * MMKV is initialised as soon as the application is fetched, so every test's MMKV calls find
     * it ready.
     */
    private val app = RuntimeEnvironment.getApplication().also { MMKV.initialize(it) }

    private fun loginScreen() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * The error line is looked up under the field's parent, so each field and its own fieldError
     * view share one container.
     */
    private fun Activity.error(field: Int) = (findViewById<EditText>(field).parent as View).findViewById<TextView>(R.id.fieldError)

    /**
     * Settles until the next started activity names a component, then takes it off the queue and
     * returns its class name.
     */
    private fun Activity.next(): String = settle { shadowOf(this).peekNextStartedActivity()?.component != null }
        .let { shadowOf(this).nextStartedActivity.component!!.className }

    /**
     * Registration always uses the same password, and only the e-mail changes between tests.
     */
    private fun register(screen: LoginActivity, email: String) {
        screen.tap("Регистрация")
        screen.type(R.id.reg_email, email)
        screen.type(R.id.reg_password, "new-pass-12")
        screen.tap("Создать аккаунт")
    }

    @Test fun registerThenLogInOffersFriendCode() {
        val screen = loginScreen()
        register(screen, "new@example.com")
        settle { screen.findViewById<View>(R.id.createdPanel).isShown }
        // A finished registration leaves a verification token for that address on the server.
        assertNotNull(state.verificationToken("new@example.com"))
        screen.findViewById<View>(R.id.createdLogin).performClick()
        assertEquals(FastConnectFriendCodeActivity::class.java.name, screen.next())
        assertTrue(CabinetApi(app).isLoggedIn())
    }

    @Test fun takenEmailShowsSheetThatFillsLogin() {
        val screen = loginScreen()
        register(screen, "user@example.com")
        // An address that already has an account opens a sheet whose button moves the address into
        // the login form.
        dialogTap("Войти с этой почтой")
        assertEquals("user@example.com", screen.findViewById<EditText>(R.id.login_email).text.toString())
        assertTrue(screen.findViewById<View>(R.id.loginForm).isShown)
    }

    @Test fun disposableAndMalformedEmailsShowFieldErrors() {
        val screen = loginScreen()
        register(screen, "someone@mailinator.com")
        settle { screen.error(R.id.reg_email).isShown }
        assertEquals("Одноразовые почты не подходят — укажите обычный адрес", screen.error(R.id.reg_email).text)
        screen.type(R.id.reg_email, "not-an-email")
        screen.tap("Создать аккаунт")
        // The malformed address gets an English error, and the server has no account for it.
        settle { screen.error(R.id.reg_email).text == "Invalid email address" }
        assertNull(state.account("not-an-email"))
    }

    @Test fun emailLoginRoutesBySubscription() {
        val screen = loginScreen()
        screen.type(R.id.login_email, "user@example.com")
        screen.type(R.id.login_password, "wrong-pass")
        screen.tap("Войти")
        // A wrong password shows its error under the password field. The second account then lands
        // on the expired-subscription screen.
        settle { screen.error(R.id.login_password).text == "Неверная почта или пароль" }
        screen.type(R.id.login_email, "friend@example.com")
        screen.type(R.id.login_password, "friend-pass-1")
        screen.tap("Войти")
        assertEquals(FastConnectExpiredActivity::class.java.name, screen.next())
    }

    @Test fun telegramLoginCompletesOnApprovalAndStopsAtExpiry() {
        val screen = loginScreen()
        screen.tap("Войти через Telegram")
        // The Telegram button opens a view link that ends with the single deep-link token the
        // server issued. Approving that token completes the login.
        settle { shadowOf(screen).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val token = state.deepLinks.keys.single()
        assertTrue(shadowOf(screen).nextStartedActivity.dataString!!.endsWith(token))
        state.approveDeepLink(token, telegramId = 700002L)
        assertEquals(FastConnectExpiredActivity::class.java.name, screen.next())
        assertEquals("telegram", CabinetApi(app).getAuthType())

        val again = loginScreen()
        again.tap("Войти через Telegram")
        // The screen must be polling before its link is made to expire.
        settle { again.pollRunnable != null }
        val link = state.deepLinks.values.single()
        // The link is replaced by one that expired a second ago, so the next poll reports it
        // expired. The screen shows a toast, removes its poll callback and hides the loader.
        state.deepLinks[link.token] = DeepLink(link.token, now() - 1)
        settle { ShadowToast.getTextOfLatestToast() == "Время авторизации истекло" }
        assertFalse(again.pollHandler!!.hasCallbacks(again.pollRunnable!!))
        assertFalse(again.findViewById<View>(R.id.loginLoading).isShown)
    }

    @Test fun logoutAndLostSessionEndOnLogin() {
        login()
        val account = Robolectric.buildActivity(FastConnectAccountActivity::class.java).setup().get()
        account.findViewById<View>(R.id.fcAccountLogout).performClick()
        dialogTap("Выйти")
        assertEquals(LoginActivity::class.java.name, account.next())
        assertFalse(CabinetApi(app).isLoggedIn())

        val api = login()
        // Sessions are revoked and the access token expired 60 seconds ago, so getMe cannot
        // recover. Its failure is swallowed because the check is what follows: the login screen
        // started with CLEAR_TASK.
        state.revokeSessions(state.account("user@example.com")!!)
        api.setAccessToken(state.accessToken(state.account("user@example.com")!!, -60))
        runCatching { api.getMe() }
        settle { shadowOf(app).peekNextStartedActivity() != null }
        val lost = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, lost.component!!.className)
        assertTrue(lost.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test fun accountShowsBalanceAndDaysLeft() {
        login()
        val account = Robolectric.buildActivity(FastConnectAccountActivity::class.java).setup().get()
        // The stub balance of 25_000 kopeks is shown as 250,00, and the 20 days left come from the
        // stub subscription.
        settle { account.findViewById<TextView>(R.id.fcAccountBalance).text == "250,00" }
        settle { account.findViewById<TextView>(R.id.fcAccountSubValue).text == "осталось 20 дней" }
        assertEquals("● подписка активна", account.findViewById<TextView>(R.id.fcAccountBadge).text)
    }

    @Test fun wrongOldPasswordIsRefused() {
        login()
        val screen = Robolectric.buildActivity(FastConnectPasswordActivity::class.java).setup().get()
        val fields = editTexts(screen.window.decorView)
        // The three fields are filled in order: current password, new password, repeat.
        listOf("wrong-pass", "brand-new-1", "brand-new-1").forEachIndexed { i, text -> fields[i].setText(text) }
        screen.tap("Сменить пароль")
        settle { screen.shows("Текущий пароль указан неверно") }
        // The server still accepts the old password, so nothing was changed.
        assertTrue(state.account("user@example.com")!!.checkPassword("user-pass-1"))
        assertFalse(screen.isFinishing)
    }

    @Test fun onboardingExcludesInstalledRussianAppsThenOpensPermissions() {
        // An installed package that onboarding is expected to put in the per-app set.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "ru.sberbankmobile"
            applicationInfo = ApplicationInfo().apply { packageName = "ru.sberbankmobile" }
        })
        val screen = Robolectric.buildActivity(FastConnectOnboardingActivity::class.java).setup().get()
        // Signed out: the card is the default one, not the e-mail link of a Telegram user.
        assertTrue(screen.shows("Поддержка в Telegram") && !screen.shows("Добавьте почту"))
        // Four taps on next take onboarding to its end.
        repeat(4) { screen.findViewById<View>(R.id.nextBtn).performClick() }
        assertTrue(MmkvManager.decodeSettingsStringSet("pref_per_app_proxy_set")!!.contains("ru.sberbankmobile"))
        assertEquals("Исключено 1 приложений", ShadowToast.getTextOfLatestToast())
        // The checklist opens over the main screen (the last started comes first).
        assertEquals(FastConnectPermsActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertEquals(FastConnectMainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        // Onboarding records that it is done.
        assertTrue(MMKV.mmkvWithID("fc_onboarding").decodeBool("done", false))
    }

    @Test fun permissionsChecklistAsksForTheFirstMissingOne() {
        val screen = Robolectric.buildActivity(FastConnectPermsActivity::class.java).setup().get()
        // Opening the checklist marks it as seen.
        assertTrue(MMKV.mmkvWithID("fc_ui").decodeBool("perms_seen", false))
        assertTrue(screen.shows("НАСТРОЙКА · 0 ИЗ 4"))
        screen.tap("Разрешить · VPN")
        // The VPN item asks for consent through an activity started for result with code 4712.
        assertEquals(4712, shadowOf(screen).nextStartedActivityForResult.requestCode)
        // With VPN consent reported as given and notifications granted, two of the four items are
        // done.
        ShadowVpnService.setPrepareResult(null)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        screen.onRequestPermissionsResult(4711, arrayOf(Manifest.permission.POST_NOTIFICATIONS), intArrayOf(0))
        assertTrue(screen.shows("НАСТРОЙКА · 2 ИЗ 4"))
        screen.tap("Разрешить · фоновую работу")
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(screen).nextStartedActivity.action)
        // Choosing to set up later closes the checklist.
        screen.tap("Настроить позже")
        assertTrue(screen.isFinishing)
    }

    @Test fun telegramUserLinksAndVerifiesEmail() {
        val api = CabinetApi(app)
        // A Telegram account is made through the API alone: request a token, approve it, poll,
        // then store the response.
        val token = api.requestDeepLinkToken()["token"] as String
        state.approveDeepLink(token, telegramId = 700003L)
        api.handleAuthResponse(api.pollDeepLink(token)!!)
        val screen = Robolectric.buildActivity(FastConnectLoginsActivity::class.java).setup().get()
        settle { screen.shows("Привязать почту") }
        screen.tap("Привязать почту")
        settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        // The sheet's fields, in layout order, get the e-mail and then the password.
        listOf("tg@example.com", "tg-pass-123").zip(editTexts(sheet)).forEach { (text, field) -> field.setText(text) }
        ScreenDriver.tap(sheet, "Привязать")
        settle { screen.shows("не подтверждена") }
        screen.tap("Ввести код из письма")
        // The code entered is the server's verification token for the linked address.
        dialogTap("Подтвердить", state.verificationToken("tg@example.com"))
        // The text for verified is also part of the text for not verified, so both checks are
        // needed.
        settle { screen.shows("подтверждена") && !screen.shows("не подтверждена") }
        assertTrue(state.account("tg@example.com")!!.emailVerified)
    }

    @Test fun startOnBootSwitchLetsTheBootReceiverConnect() {
        AngConfigManager.importBatchConfig("vless://id@127.0.0.1:1?security=none#Node", "", true)
        MmkvManager.setSelectServer(MmkvManager.decodeServerList().first())
        ShadowVpnService.setPrepareResult(null)
        val screen = Robolectric.buildActivity(FastConnectSettingsActivity::class.java).setup().get()
        // Before the switch is on, boot starts no service.
        BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertNull(shadowOf(app).nextStartedService)
        screen.tap("Запускать при включении")
        assertTrue(FastConnectSettingsActivity.isStartOnBoot())
        BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(V2RayVpnService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test fun darkAppearanceAndEnglishApply() {
        // A change of mode or language recreates every screen AppCompat holds; those that earlier
        // tests left open are not this test's and cannot be recreated on today's main looper.
        (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }.get(null) as MutableCollection<*>).clear()
        // Nothing chosen: the app started dark, and its screens take the dark colours.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        val dark = Robolectric.buildActivity(FastConnectSettingsActivity::class.java).setup()
        // The screen's background colour comes from the dark palette.
        assertEquals(0xFF0B1220.toInt(), dark.get().getColor(R.color.fc_bg))
        dark.destroy()
        val system = Robolectric.buildActivity(FastConnectSystemActivity::class.java).setup()
        system.get().tap("Светлая")
        assertEquals("light", FastConnectSystemActivity.savedMode())
        shadowOf(Looper.getMainLooper()).idle()
        system.destroy()
        // Android keeps no night mode across starts: the app's next start applies the saved one.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
        // Running the application's onCreate again applies the saved light mode.
        app.onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        val more = Robolectric.buildActivity(FastConnectSettingsActivity::class.java).setup()
        // After the restart, the same colour comes from the light palette.
        assertEquals(0xFFF3F5F9.toInt(), more.get().getColor(R.color.fc_bg))
        more.get().tap("Язык")
        dialogTap("English")
        // Choosing English sets the application locales to the single tag en.
        assertEquals("en", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        more.destroy()
        // Dark mode and empty locales are restored so that later tests start from the app's
        // defaults.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
    }

    private fun editTexts(root: View): List<EditText> {
        // A depth-first walk that lists each view before its children, in child order, so edit
        // fields come out in layout order.
        fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
        return all(root).filterIsInstance<EditText>()
    }
}
