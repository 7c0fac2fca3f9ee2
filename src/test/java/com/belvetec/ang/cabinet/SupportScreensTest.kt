/*
 * Robolectric tests of the support screens against the stub server: creating a ticket, the ticket
 * chat for a user and for an admin, closing a ticket, the chat header's status, FAQ, the ticket
 * list and legal documents. The server is reset before each test. Switching users means signing in
 * again through CabinetApi. Screens are driven through SupportKit's open, click and until, and
 * results are checked both on screen and in the stub's ticket store.
 */
package com.belvetec.ang.cabinet

import android.content.Intent
import android.widget.EditText
import com.belvetec.ang.R
import com.belvetec.ang.cabinet.SupportKit.click
import com.belvetec.ang.cabinet.SupportKit.login
import com.belvetec.ang.cabinet.SupportKit.open
import com.belvetec.ang.cabinet.SupportKit.shown
import com.belvetec.ang.cabinet.SupportKit.texts
import com.belvetec.ang.cabinet.SupportKit.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import stubs.server.StubState

@RunWith(RobolectricTestRunner::class)
class SupportScreensTest {
    private lateinit var state: StubState

    @Before fun reset() { StubServer.start(); state = StubServer.reset() }

    /**
     * The first two fields in layout order are the subject and the message.
     */
    private fun form(subject: String, message: String): FastConnectNewTicketActivity {
        val a = open(FastConnectNewTicketActivity::class.java)
        val inputs = texts(a.window.decorView).filterIsInstance<EditText>()
        inputs[0].setText(subject)
        inputs[1].setText(message)
        click(a.window.decorView, "Отправить")
        return a
    }

    /**
     * An explicit intent carrying the ticket id as a string and the admin flag.
     */
    private fun chat(ticketId: Int, admin: Boolean = false) = open(FastConnectTicketChatActivity::class.java,
        Intent().setClassName("com.belvetec.ang", FastConnectTicketChatActivity::class.java.name)
            .putExtra("ticket_id", ticketId.toString()).putExtra("admin", admin))

    @Test fun tooShortSubjectIsRefused() {
        login("user@example.com", "user-pass-1")
        form("abc", "Не подключается уже второй день")
        assertEquals("Слишком короткая тема", ShadowToast.getTextOfLatestToast())
        // User 1 still has only its one seeded ticket.
        assertEquals(1, state.support.tickets.count { it.userId == 1 })
    }

    @Test fun newTicketOpensItsChat() {
        login("user@example.com", "user-pass-1")
        val a = form("Нет соединения", "Не подключается уже второй день")
        until { a.isFinishing }
        val ticket = state.support.tickets.last()
        // The sent message carries a diagnostics block after the text.
        assertTrue(ticket.messages[0].text.startsWith("Не подключается уже второй день\n\n[Диагностика]\nПриложение:"))
        val next = shadowOf(a).nextStartedActivity
        // The chat that opens is the newly created ticket's chat.
        assertEquals(ticket.id.toString(), next.getStringExtra("ticket_id"))
        val c = open(FastConnectTicketChatActivity::class.java, next)
        until { shown(c).contains("Вы · ") }
        assertTrue(shown(c).contains("Нет соединения"))
    }

    @Test fun replyThenAdminAnswerShowsAsSupport() {
        login("user@example.com", "user-pass-1")
        val id = state.support.tickets.first { it.userId == 1 }.id
        val c = chat(id)
        until { shown(c).contains("Переключитесь") }
        c.findViewById<EditText>(R.id.etChatInput).setText("Переключился, стало лучше")
        click(c.window.decorView, "➤")
        until { shown(c).contains("Вы · ") && shown(c).contains("Переключился, стало лучше") }

        // Signing in as admin replaces the user's session before the admin chat opens.
        login("admin@example.com", "admin-pass-1")
        val admin = chat(id, admin = true)
        // The admin chat header shows the user's tariff and remaining days.
        until { shown(admin).contains("Стандарт · 20 дн") }
        admin.findViewById<EditText>(R.id.etChatInput).setText("Рады помочь!")
        click(admin.window.decorView, "➤")
        until { state.support.tickets.first { it.id == id }.messages.last().fromAdmin }

        login("user@example.com", "user-pass-1")
        val again = chat(id)
        until { shown(again).contains("Рады помочь!") }
        val bubble = texts(again.window.decorView).first { it.text == "Рады помочь!" }.parent as android.view.ViewGroup
        // The bubble's first child is its sender label, which marks the admin's answer as support.
        assertTrue((bubble.getChildAt(0) as android.widget.TextView).text.startsWith("Поддержка · "))
    }

    @Test fun closingMarksTheTicketClosed() {
        login("admin@example.com", "admin-pass-1")
        val id = state.support.tickets.first { it.userId == 1 }.id
        val c = chat(id, admin = true)
        until { shown(c).contains("Переключитесь") }
        click(c.window.decorView, "⋯")
        // The menu's close item asks for confirmation first, and the positive button confirms it.
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView, "Закрыть тикет")
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
            .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        until { shown(c).contains("Обращение закрыто") }
        assertEquals("closed", state.support.tickets.first { it.id == id }.status)
        // A closed ticket hides the input bar.
        assertFalse(c.findViewById<android.view.View>(R.id.chatInputBar).isShown)
    }

    @Test fun headerFollowsSupportStats() {
        login("user@example.com", "user-pass-1")
        val id = state.support.tickets.first { it.userId == 1 }.id
        // 95 minutes shows as 1 h 35 min.
        state.support.stats["median_response_minutes"] = 95
        val on = chat(id).findViewById<android.widget.TextView>(R.id.tvChatStatus)
        until { on.text.isNotEmpty() }
        assertEquals("онлайн · отвечает за 1 ч 35 мин", on.text.toString())
        state.support.stats["online"] = false
        val off = chat(id).findViewById<android.widget.TextView>(R.id.tvChatStatus)
        until { off.text.isNotEmpty() }
        // Offline, the header gives the opening time instead of a response time.
        assertEquals("офлайн · ответим с 9:00", off.text.toString())
    }

    /**
     * Works without signing in; emptying the store yields the empty state on the next open.
     */
    @Test fun faqShowsPagesOrEmpty() {
        val a = open(FastConnectFaqActivity::class.java)
        until { shown(a).contains("Не подключается VPN") }
        state.support.faq.clear()
        val empty = open(FastConnectFaqActivity::class.java)
        until { shown(empty).contains("FAQ пока пуст") }
    }

    @Test fun myTicketsShowQueuePlace() {
        login("friend@example.com", "friend-pass-1")
        val a = open(FastConnectSupportActivity::class.java)
        // The friend's open ticket shows that it is first in the queue.
        until { shown(a).contains("ждёт ответа · в очереди: 1") }
        click(a.window.decorView, "Не приходит письмо")
        assertEquals(state.support.tickets.last().id.toString(), shadowOf(a).nextStartedActivity.getStringExtra("ticket_id"))
    }

    @Test fun legalDocumentComesFromServer() {
        val a = open(FastConnectLegalActivity::class.java, Intent(org.robolectric.RuntimeEnvironment.getApplication(),
            FastConnectLegalActivity::class.java).putExtra("doc", "rules"))
        // The text shown is the rules document served by the stub.
        until { shown(a).contains("Запрещено использовать сервис") }
    }
}
