/*
 * Drives the admin screens against the stub server with SupportKit's helpers. A test logs in,
 * opens a screen, clicks by visible text, confirms dialogs and waits with until for the text to
 * change. Then it checks the stub's state directly or logs in as the affected user and asks the
 * API. Admin and user credentials exist in the stub's data.
 */
package com.belvetec.ang.cabinet

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import java.io.File
import com.belvetec.ang.cabinet.SupportKit.click
import com.belvetec.ang.cabinet.SupportKit.login
import com.belvetec.ang.cabinet.SupportKit.open
import com.belvetec.ang.cabinet.SupportKit.shown
import com.belvetec.ang.cabinet.SupportKit.texts
import com.belvetec.ang.cabinet.SupportKit.until
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer
import stubs.server.StubState
import unnamed.CabinetApiException

@RunWith(RobolectricTestRunner::class)
class AdminScreensTest {
    /**
     * The stub's live data, so tests can read accounts, broadcasts, media and node commands
     * directly.
     */
    private lateinit var state: StubState

    /**
     * Reset before every test so changes such as blocking or wiping devices do not carry into the
     * next one.
     */
    @Before fun reset() { StubServer.start(); state = StubServer.reset() }

    /**
     * Opens a user's card by id in the user_id extra and waits for the devices header, which shows
     * once the card's data has arrived.
     */
    private fun card(userId: String) = open(AdminUserCardActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), AdminUserCardActivity::class.java).putExtra("user_id", userId))
            .also { a -> until { shown(a).contains("УСТРОЙСТВА") } }

    /** Presses OK in the dialog on top, after typing [input] if given. */
    private fun confirm(input: String? = null) {
        // The cast fails if the top dialog is not an AlertDialog.
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        // single throws unless the dialog has exactly one input field.
        input?.let { texts(d.window!!.decorView).filterIsInstance<EditText>().single().setText(it) }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test fun nonAdminIsRefused() {
        val api = login("user@example.com", "user-pass-1")
        // A non-admin opening the hub sees it finish at once.
        assertTrue(open(AdminHubActivity::class.java).isFinishing)
        assertEquals(403, assertThrows(CabinetApiException::class.java) { api.getAdminUsers() }.code)
    }

    @Test fun adminExtendsSubscriptionAndTopsUpBalance() {
        login("admin@example.com", "admin-pass-1")
        val users = open(AdminUsersActivity::class.java)
        // The search field is the screen's only input.
        texts(users.window.decorView).filterIsInstance<EditText>().single().setText("user@example.com")
        click(users.window.decorView, "Найти")
        until { shown(users).contains("Найдено: 1") }
        click(users.window.decorView, "user@example.com")
        // Tapping the result starts the card; its recorded intent carries the chosen user into the
        // card built here.
        val c = open(AdminUserCardActivity::class.java, shadowOf(users).nextStartedActivity)
        until { shown(c).contains("УСТРОЙСТВА") }
        click(c.window.decorView, "Продлить подписку")
        confirm()
        // The user starts with 20 days left, as CabinetApiTest shows, so 50 means the extension
        // added 30.
        until { shown(c).contains("осталось 50 дн") }
        click(c.window.decorView, "Пополнить баланс")
        confirm("100")
        // 250 ₽ at the start (25000 kopeks) plus the 100 typed gives 350 ₽.
        until { shown(c).contains("350 ₽") }

        // Logging in as the user checks the change through that user's own API: 350 ₽ is 35000
        // kopeks.
        val user = login("user@example.com", "user-pass-1")
        assertEquals(35000, user.getBalanceKopeks())
        assertEquals(50, ((user.getSubscriptionInfo()["subscription"] as Map<*, *>)["days_left"] as Number).toInt())
    }

    @Test fun resetDevicesEmptiesTheList() {
        login("admin@example.com", "admin-pass-1")
        val c = card("1")
        // User 1 starts with two devices in the stub's data.
        assertTrue(shown(c).contains("УСТРОЙСТВА (2)"))
        click(c.window.decorView, "Сбросить устройства")
        confirm()
        until { shown(c).contains("УСТРОЙСТВА (0)") }
        assertTrue(state.account(1)!!.devices.isEmpty())
    }

    @Test fun blockingStopsLogin() {
        login("admin@example.com", "admin-pass-1")
        val c = card("1")
        click(c.window.decorView, "Заблокировать")
        confirm()
        until { shown(c).contains("Разблокировать") }
        // Once blocked, the user's login is refused with 403.
        assertEquals(403, assertThrows(CabinetApiException::class.java) { login("user@example.com", "user-pass-1") }.code)
    }

    @Test fun broadcastReachesHistory() {
        login("admin@example.com", "admin-pass-1")
        val b = open(AdminBroadcastsActivity::class.java)
        // The audience counts: all users 3, and 2 of them with an active subscription, as the sent
        // result shows below.
        until { shown(b).contains("Все пользователи · 3") }
        click(b.window.decorView, "С активной подпиской")
        // The picked picture is uploaded as a form's file field and linked from the text.
        click(b.window.decorView, "📎 Картинка")
        val picture = File(RuntimeEnvironment.getApplication().cacheDir, "pick.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The picker request is answered with a file URI, as a gallery pick would be.
        shadowOf(b).receiveResult(shadowOf(b).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        until({ shown(b) }) { shown(b).contains("Картинка прикреплена") }
        texts(b.window.decorView).filterIsInstance<EditText>().single().setText("Новые серверы в Финляндии")
        click(b.window.decorView, "Отправить")
        until { shown(b).contains("получателей") }
        assertTrue(shown(b), shown(b).contains("С активной подпиской · получателей: 2"))
        // The regex takes the media id from the link at the end of the broadcast text; the bytes
        // stored under that id must equal the three bytes written.
        val id = Regex("/media/([^\"]+)\">Картинка</a>$").find(state.admin.broadcasts.single()["text"].toString())!!.groupValues[1]
        assertArrayEquals(byteArrayOf(1, 2, 3), state.support.media.getValue(id).bytes)
    }

    @Test fun nodeActionIsRecorded() {
        login("admin@example.com", "admin-pass-1")
        val s = open(AdminServersActivity::class.java)
        until { shown(s).contains("edge2") }
        click(s.window.decorView, "edge2")
        // Tapping a node opens an action dialog; restart then asks for a confirmation of its own.
        click(ShadowDialog.getLatestDialog().window!!.decorView, "Перезапустить")
        confirm()
        until { state.admin.nodeCommands.isNotEmpty() }
        // Exactly one command is recorded, pairing the node's id with the action.
        assertEquals(listOf("8f0c2a51-0d7e-4e1b-9f7a-1a2b3c4d5e02" to "restart"), state.admin.nodeCommands)
    }
}
