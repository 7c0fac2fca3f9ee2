/*
 * Tests the bonus screens against the stub server: promo and friend codes, offers, gifts, the
 * prize wheel and contests. Real activities are started, and the helpers find text views in the
 * view tree, tap the nearest clickable ancestor of a text and wait by advancing the main looper's
 * clock while IO calls finish. Each test checks the stub account's balance, subscription or bonus
 * records after the UI actions. The stub is reset whenever the class is built, which JUnit does
 * for each test method.
 */
package com.belvetec.ang.cabinet

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.belvetec.ang.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import stubs.server.WheelPrize
import unnamed.CabinetApiException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BonusesTest {
    /**
     * JUnit makes a new instance per test, so start and reset run before each test; only reset's
     * state is kept.
     */
    private val state = StubServer.start().let { StubServer.reset() }
    private val api = CabinetApi(RuntimeEnvironment.getApplication())
    /**
     * A getter, so each read fetches the account from the state again.
     */
    private val user get() = state.account("user@example.com")!!

    /**
     * The login answer is handed to handleAuthResponse, which stores the session the screens
     * started afterwards use.
     */
    private fun login(email: String, password: String) = api.handleAuthResponse(api.emailLogin(email, password))
    private fun <T : Activity> start(screen: Class<T>): T = Robolectric.buildActivity(screen).setup().get()

    /** Runs the main looper, its clock going on, until [done] holds: the screens wait for IO calls. */
    private fun waitFor(done: () -> Boolean) {
        // Ten seconds of real time at most, checked before each round.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // idleFor moves the looper's clock 50 ms on, so delayed posts also run, not only those
            // due now.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // The short sleep gives the IO threads time to deliver their results.
            Thread.sleep(10)
        }
    }

    /**
     * Depth first over every text view, hidden ones and input fields included.
     */
    private fun texts(v: View): List<TextView> = when (v) {
        is TextView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
    /**
     * isShown also excludes views under an invisible parent; the match is by substring.
     */
    private fun Activity.shows(part: String) = texts(window.decorView).any { it.isShown && part in it.text.toString() }
    /**
     * first throws if no input field carries exactly this hint.
     */
    private fun Activity.input(hint: String) = texts(window.decorView).first { it is EditText && it.hint == hint } as EditText

    /** Clicks the shown text [part] (the whole text first), or the nearest parent of it that takes clicks. */
    private fun Activity.tap(part: String) {
        val shown = texts(window.decorView).filter { it.isShown }
        // An exact match wins, so a short label that is also part of a longer text reaches its own
        // view.
        var v: View = shown.firstOrNull { it.text.toString() == part } ?: shown.first { part in it.text.toString() }
        // Rows usually hold the listener rather than the text view, so parents are climbed until
        // one has it.
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
    }
    private fun confirmDialog() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    @Test fun hubIsOpenedFromPromoScreenAndOpensEachBonusScreen() {
        val promo = start(FastConnectPromoActivity::class.java)
        promo.tap("Все бонусы")
        // Only the started intent is checked; the hub is then built separately.
        assertEquals(FastConnectBonusesActivity::class.java.name, shadowOf(promo).nextStartedActivity.component!!.className)
        val hub = start(FastConnectBonusesActivity::class.java)
        // nextStartedActivity takes one intent off the queue per tap, so each assertion sees the
        // intent of its own row.
        mapOf("Колесо удачи" to FastConnectWheelActivity::class.java, "Конкурсы" to FastConnectContestsActivity::class.java,
            "Промо-предложения" to FastConnectPromoOffersActivity::class.java, "Полученные подарки" to FastConnectPendingGiftsActivity::class.java,
        ).forEach { (row, screen) ->
            hub.tap(row)
            assertEquals(screen.name, shadowOf(hub).nextStartedActivity.component!!.className)
        }
        hub.findViewById<View>(R.id.back).performClick()
        assertTrue(hub.isFinishing)
    }

    @Test fun promoCodeAppliesOnceAndIsRefusedTheSecondTime() {
        login("user@example.com", "user-pass-1")
        val act = start(FastConnectPromoActivity::class.java)
        waitFor { act.shows("Активированных кодов пока нет") && act.shows("1 попытка") && act.shows("участников: 41") }
        // Lower case first and upper case later: the second try is refused as already used, so the
        // stub counts both as one code.
        act.input("введите промокод").setText("welcome7")
        act.tap("Применить")
        waitFor { act.shows("Неделя в подарок") }
        // 20 days plus the week the code gives makes 27.
        assertEquals(27, user.subscription!!.remainingDays())
        act.input("введите промокод").setText("WELCOME7")
        act.tap("Применить")
        waitFor { ShadowToast.getTextOfLatestToast() == "Промокод не принят: Promocode already used" }
        // The refused second try leaves the days unchanged.
        assertEquals(27, user.subscription!!.remainingDays())
    }

    @Test fun friendCodeOfAnotherAccountAppliesButOwnIsRefused() {
        login("user@example.com", "user-pass-1")
        val act = start(FastConnectPromoActivity::class.java)
        waitFor { act.shows("вводится один раз") }
        val code = act.input("код друга")
        // The apply button is the second child of the code field's row.
        val apply = (code.parent as ViewGroup).getChildAt(1)
        // IVAN is refused as the user's own code; PETR, another account's code, is accepted next.
        code.setText("IVAN")
        apply.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Код не принят: You cannot use your own referral code" }
        code.setText("PETR")
        apply.performClick()
        waitFor { act.shows("Вас пригласил Пётр") }
        // referredBy holds the id of the account whose code was used.
        assertEquals(3, user.referredBy)
    }

    @Test fun claimingAnOfferMarksItClaimed() {
        login("user@example.com", "user-pass-1")
        val act = start(FastConnectPromoOffersActivity::class.java)
        waitFor { act.shows("Скидка 20%") }
        act.tap("Скидка 20%")
        confirmDialog()
        waitFor { act.shows("Уже активировано") }
        // Only user 1 has claimed offer 1.
        assertEquals(setOf(1), state.bonus.offers.first { it.id == 1 }.claimedBy)
    }

    @Test fun giftFromBalanceReachesRecipientOnlyAndExtendsTheirSubscription() {
        login("user@example.com", "user-pass-1")
        val gift = start(FastConnectGiftActivity::class.java)
        waitFor { gift.shows("Стандарт · 30 дн.") }
        gift.input("e-mail или @username в Telegram").setText("friend@example.com")
        gift.tap("Подарить")
        waitFor { gift.shows("Подарок отправлен") }
        // The gift's price, 19900 kopeks, comes off the starting 25000.
        assertEquals(25000L - 19900, user.balanceKopeks)
        val token = state.bonus.gifts.single().token

        login("admin@example.com", "admin-pass-1")
        // Another account, even an admin, gets 403 when it tries to activate a gift meant for the
        // friend.
        assertEquals(403, assertThrows(CabinetApiException::class.java) { api.activateGift(token) }.code)

        login("friend@example.com", "friend-pass-1")
        val inbox = start(FastConnectPendingGiftsActivity::class.java)
        waitFor { inbox.shows("От Иван") }
        inbox.tap("От Иван")
        confirmDialog()
        waitFor { state.account("friend@example.com")!!.subscription != null }
        // Activating the gift starts the friend's subscription with 30 days.
        assertEquals(30, state.account("friend@example.com")!!.subscription!!.remainingDays())
    }

    @Test fun spinCreditsTheDrawnPrizeOnceADay() {
        // Adds a prize labelled by a bonus count, so the wheel has a sector whose label is not in
        // rubles.
        state.bonus.wheel.prizes += WheelPrize(5, "100 бонусов", "🎯", "nothing", 0, 5)
        login("user@example.com", "user-pass-1")
        val act = start(FastConnectWheelActivity::class.java)
        waitFor { act.shows("Попыток сегодня: 1") }
        // The sectors' short labels: a ruble prize reads in rubles, a bonus count does not.
        val labels = mutableListOf<String>()
        // The wheel is laid out at 400 by 400 so it has a size to draw at.
        act.wheel.layout(0, 0, 400, 400)
        // The canvas records every String passed to drawText instead of judging pixels.
        act.wheel.draw(object : Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) { labels += text }
        })
        assertTrue(labels.toString(), "50 ₽" in labels && "100 бонус" in labels && "100 ₽" !in labels)
        act.tap("Крутить")
        // Waits until the stub has a spin and the wheel's animation has stopped.
        waitFor { state.bonus.wheel.spins.isNotEmpty() && !act.spinning }
        val prize = state.bonus.wheel.prizes.first { it.id == state.bonus.wheel.spins.single().prizeId }
        // Whichever prize was drawn: a balance prize adds its value to 25000 kopeks, a days prize
        // adds its value to the 20 days, any other type adds nothing.
        assertEquals(25000L + if (prize.type == "balance") prize.value else 0, user.balanceKopeks)
        assertEquals(20 + if (prize.type == "subscription_days") prize.value else 0, user.subscription!!.remainingDays())
        // A second spin the same day is refused with 400.
        assertEquals(400, assertThrows(CabinetApiException::class.java) { api.spinWheel() }.code)
        waitFor { act.shows("Попытки на сегодня закончились") }
    }

    @Test fun contestsShowActiveAndPastOnesAndTakeOneAnswer() {
        login("user@example.com", "user-pass-1")
        val act = start(FastConnectContestsActivity::class.java)
        waitFor { act.shows("Угадай страну") }
        assertTrue(act.shows("РЕФЕРАЛЬНЫЙ КОНКУРС"))
        // Past contests are hidden until the results tab is opened.
        assertFalse(act.shows("Весенняя викторина"))
        act.tap("ИТОГИ")
        assertTrue(act.shows("Весенняя викторина") && act.shows("победитель: Ольга"))
        act.tap("Нидерланды")
        act.tap("Ответить")
        waitFor { act.shows("ваш ответ: Нидерланды") }
        // The answer is stored under the user's id.
        assertEquals("Нидерланды", state.bonus.contests.first { it.id == 1 }.answers[user.id])
    }
}
