/*
 * Robolectric tests of balance, tariff purchase, top-up with a pending purchase, autopay, saved
 * cards, renewal, history and the expired screen, all run against the stub server. Each test gets
 * a new class instance, so the field initializers start and reset the server before every test.
 * user is the stub's own account object, so assertions read balance and subscription on the server
 * side after the screens act. Amounts are in kopeks, so 199 ₽ is 19900.
 */
package com.belvetec.ang.cabinet

import android.app.Activity
import android.content.Intent
import com.belvetec.ang.cabinet.ScreenDriver.dialogTap
import com.belvetec.ang.cabinet.ScreenDriver.login
import com.belvetec.ang.cabinet.ScreenDriver.settle
import com.belvetec.ang.cabinet.ScreenDriver.shows
import com.belvetec.ang.cabinet.ScreenDriver.tap
import com.belvetec.ang.cabinet.ScreenDriver.texts
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import stubs.server.Transaction
import stubs.server.now
import unnamed.PendingPurchaseManager
import unnamed.save

/** Issue 9: balance, top-up, tariffs, renewal, history, expired screen, pending purchase. */
@RunWith(RobolectricTestRunner::class)
class PaymentsTest {
    /**
     * Runs once per test, since JUnit creates a new instance for each test method.
     */
    private val state = StubServer.start().let { StubServer.reset() }
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The live stub account, which the server changes as the screens buy, pay and remove things.
     */
    private val user = state.account("user@example.com")!!

    /**
     * Waits until the latest toast begins with text, so the toast may carry more after it.
     */
    private fun toast(text: String) = settle { ShadowToast.getTextOfLatestToast()?.startsWith(text) == true }

    @Test fun tariffBoughtWithEnoughBalanceActivates() {
        login()
        val screen = Robolectric.buildActivity(FastConnectTariffsActivity::class.java).setup().get()
        settle { screen.shows("30 дней") }
        screen.tap("30 дней")
        dialogTap("Купить за 199 ₽")
        settle { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals("Тариф активен", shadowOf(screen).nextStartedActivity.getStringExtra("title"))
        // 250 ₽ minus 199 ₽ leaves 5100 kopeks.
        assertEquals(25000L - 19900, user.balanceKopeks)
        // 50 is the 30 days bought added to the days the stub account already had.
        assertEquals(50, user.subscription!!.remainingDays())
    }

    /**
     * The family tariff costs 299 ₽ against a 250 ₽ balance, so a top-up sheet opens instead of
     * the purchase.
     */
    @Test fun shortBalanceOpensTopUpSheetAndKeepsThePurchase() {
        login()
        val screen = Robolectric.buildActivity(FastConnectTariffsActivity::class.java).setup().get()
        settle { screen.shows("Семейный") }
        screen.tap("Семейный")
        screen.tap("30 дней")
        settle { ShadowDialog.getLatestDialog() is BottomSheetDialog }
        dialogTap("Пополнить на 100 ₽")
        val pending = PendingPurchaseManager(app).load()!!
        // The purchase is saved to finish after the top-up, at 29900 kopeks.
        assertEquals("tariff" to 29900, pending.type to pending.priceKopeks)
        // The top-up screen is opened for 100 whole rubles.
        assertEquals(100, shadowOf(screen).nextStartedActivity.getIntExtra("amount", 0))
    }

    /**
     * The first round returns from payment unpaid and the second returns paid.
     */
    @Test fun unpaidTopUpKeepsBalanceAndPaidOneCompletesThePendingPurchase() {
        login()
        PendingPurchaseManager(app).save("tariff", 29900, mapOf("tariff_id" to 2, "period_days" to 30))
        val intent = Intent(app, FastConnectTopupActivity::class.java).putExtra("amount", 100)
        val topup = Robolectric.buildActivity(FastConnectTopupActivity::class.java, intent).setup().get()
        settle { topup.shows("Банковская карта") && topup.shows("250 ₽") }
        for (paid in listOf(false, true)) {
            topup.tap("Оплатить 100 ₽")
            settle { shadowOf(topup).peekNextStartedActivityForResult() != null }
            val pay = shadowOf(topup).nextStartedActivityForResult.intent
            // Also drops the payment intent from the plain started list, so the check after the
            // loop finds the thank-you screen.
            shadowOf(topup).nextStartedActivity
            assertEquals(FastConnectPaymentActivity::class.java.name, pay.component!!.className)
            // The stub marks its newest payment paid before the result comes back.
            if (paid) state.markPaid(state.payments.last().id)
            shadowOf(topup).receiveResult(pay, Activity.RESULT_OK, null)
            if (!paid) toast("Платёж обрабатывается")
            if (!paid) assertEquals(25000L, user.balanceKopeks)
        }
        settle { shadowOf(topup).peekNextStartedActivity() != null }
        assertEquals("Спасибо за пополнение", shadowOf(topup).nextStartedActivity.getStringExtra("title"))
        toast("Тариф активирован")
        // 250 ₽ plus the 100 ₽ top-up is 35000 kopeks; the pending tariff 2 then costs 29900.
        assertEquals(2 to 35000L - 29900, user.subscription!!.tariffId to user.balanceKopeks)
    }

    @Test fun autopayIsOnOnlyOnceTheBankConfirmsTheCard() {
        login()
        val controller = Robolectric.buildActivity(FastConnectAutopayActivity::class.java).setup()
        val screen = controller.get()
        screen.tap("Подключить")
        settle { shadowOf(screen).peekNextStartedActivity() != null }
        // Connecting opens the bank's payment page, and autopay stays off while it is unconfirmed.
        assertTrue(shadowOf(screen).nextStartedActivity.dataString!!.contains("/pay/"))
        assertFalse(user.recurringActive)
        state.markPaid(state.payments.last().id)
        // Coming back to the screen makes it check again, now that the payment is paid.
        controller.pause().stop().restart().resume()
        settle { screen.shows("подключено · 208 ₽ в месяц") }
        screen.tap("Отключить")
        settle { screen.shows("Подключить") }
        assertFalse(user.recurringActive)
    }

    @Test fun savedCardIsRemoved() {
        login()
        val screen = Robolectric.buildActivity(FastConnectSavedCardsActivity::class.java).setup().get()
        screen.tap("Visa •• 4242")
        dialogTap("Удалить")
        settle { screen.shows("Карт нет") }
        // The card is removed on the server as well as from the screen.
        assertTrue(user.savedCards.isEmpty())
    }

    @Test fun renewalAddsItsDays() {
        login()
        val screen = Robolectric.buildActivity(FastConnectRenewalActivity::class.java).setup().get()
        settle { screen.shows("30 дней") }
        screen.tap("30 дней")
        dialogTap("Продлить")
        toast("Готово!")
        assertEquals(50, user.subscription!!.remainingDays())
        assertEquals(25000L - 19900, user.balanceKopeks)
    }

    @Test fun historyListsTheStubTransactionsNewestFirst() {
        login()
        // Three entries with expected order 902, 903, 901: an hour old, 61 minutes old, then three
        // days old.
        user.transactions += Transaction(901, "deposit", 50000, "Старое пополнение", createdAt = now() - 3 * 86_400)
        user.transactions += Transaction(902, "subscription_payment", -19900, "Новая оплата", createdAt = now() - 3_600, micros = 0)
        // A minute older, at the end of its second: its created_at's six-digit fraction is under a second.
        user.transactions += Transaction(903, "deposit", 10000, "Перевод с карты", createdAt = now() - 3_660, micros = 999_999)
        val screen = Robolectric.buildActivity(FastConnectTransactionsActivity::class.java).setup().get()
        settle { screen.shows("Новая оплата") }
        val t = screen.texts()
        assertTrue(t.indexOfFirst { "Новая оплата" in it } < t.indexOfFirst { "Перевод с карты" in it })
        assertTrue(t.indexOfFirst { "Перевод с карты" in it } < t.indexOfFirst { "Старое пополнение" in it })
    }

    @Test fun expiredScreenOffersTheStubTariffs() {
        login("friend@example.com", "friend-pass-1")
        val screen = Robolectric.buildActivity(FastConnectExpiredActivity::class.java).setup().get()
        settle { screen.shows("Семейный · 30 дней") }
        // The screen lists the stub tariffs by name, period and price.
        assertTrue(screen.shows("Стандарт · 365 дней") && screen.shows("1990 ₽"))
    }
}
