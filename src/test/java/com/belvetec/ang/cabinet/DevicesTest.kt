/*
 * Tests the device screens against the stub server with ScreenDriver's helpers: buying slots, the
 * cap on slots, freeing a slot from the limit screen, renaming and removing devices, signing in
 * another device by a code, approving a TV from a scanned link, and reading a QR picture picked
 * from the gallery. Screens are built with Robolectric, started intents are followed by hand and
 * activity results are fed back with receiveResult. The tests then check the stub account's
 * devices, limit and balance, and the stub is reset whenever the class is built.
 */
package com.belvetec.ang.cabinet

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.belvetec.ang.cabinet.ScreenDriver.dialogTap
import com.belvetec.ang.cabinet.ScreenDriver.login
import com.belvetec.ang.cabinet.ScreenDriver.settle
import com.belvetec.ang.cabinet.ScreenDriver.shows
import com.belvetec.ang.cabinet.ScreenDriver.tap
import com.google.zxing.BarcodeFormat
import com.google.zxing.client.android.Intents
import com.google.zxing.qrcode.QRCodeWriter
import io.github.g00fy2.quickie.QRScannerActivity
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.Device
import stubs.server.DeviceDomain
import stubs.server.StubServer
import stubs.server.TvSession
import stubs.server.now

/** Issue 10: device slots, my devices, pairing, QR. */
@RunWith(RobolectricTestRunner::class)
class DevicesTest {
    /**
     * JUnit builds the class anew for each test, so every test starts from the stub's reset data.
     */
    private val state = StubServer.start().let { StubServer.reset() }
    /**
     * Tests change this account object directly to set up cases and read it back in assertions.
     */
    private val user = state.account("user@example.com")!!

    @Test fun twoSlotsRaiseTheLimitAndTakeTheirPrice() {
        login()
        val devices = Robolectric.buildActivity(FastConnectDevicesActivity::class.java).setup()
        // The user starts with a limit of 3 devices.
        settle { devices.get().shows("из 3") }
        devices.get().tap("Добавить несколько слотов")
        val open = shadowOf(devices.get()).nextStartedActivity
        assertEquals(FastConnectAddDeviceActivity::class.java.name, open.component!!.className)
        // The list screen is paused and stopped while the add screen is on top; restarting it
        // below makes it reload and show the new limit.
        devices.pause().stop()
        val screen = Robolectric.buildActivity(FastConnectAddDeviceActivity::class.java, open).setup().get()
        settle { screen.shows("+5 устройств") }
        screen.tap("+2 устройства")
        dialogTap("Да, купить")
        settle { screen.isFinishing }
        // Two slots raise the limit from 3 to 5.
        assertEquals(3 + 2, user.subscription!!.deviceLimit)
        // The balance loses one month's price per slot.
        assertEquals(25000L - 2 * DeviceDomain.SLOT_MONTH_KOPEKS, user.balanceKopeks)
        devices.restart().resume()
        settle { devices.get().shows("из 5") }
    }

    @Test fun noSlotIsOfferedAtTheMaximum() {
        login()
        // At the maximum, the add screen offers no slot.
        user.subscription!!.deviceLimit = DeviceDomain.MAX_DEVICES
        val screen = Robolectric.buildActivity(FastConnectAddDeviceActivity::class.java).setup().get()
        settle { screen.shows("Достигнут максимум устройств") }
        assertFalse(screen.shows("+1 устройство"))
    }

    @Test fun fullSlotsOpenTheLimitScreenWhereRemovingADeviceFreesOne() {
        login()
        // The user's two devices plus this one fill all 3 of the 3 slots.
        user.devices += Device("old-tablet", "Old tablet", "Android 9")
        val phone = Robolectric.buildActivity(FastConnectPairActivity::class.java).setup().get()
        phone.tap("Все слоты заняты")
        // The limit screen is started for a result, which is relayed back to the phone screen so
        // it shows the freed slot.
        val open = shadowOf(phone).nextStartedActivityForResult.intent
        assertEquals(FastConnectDeviceLimitActivity::class.java.name, open.component!!.className)
        val limit = Robolectric.buildActivity(FastConnectDeviceLimitActivity::class.java, open).setup().get()
        settle { limit.shows("Подключено 3 из 3 устройств") }
        limit.tap("Old tablet")
        dialogTap("Отключить")
        settle { limit.isFinishing }
        shadowOf(phone).receiveResult(open, shadowOf(limit).resultCode, null)
        settle { phone.shows("Свободный слот") }
        assertFalse(user.devices.any { it.hwid == "old-tablet" })
    }

    @Test fun renamedAndRemovedDevicesShowInTheList() {
        val api = login()
        // Only this app's own hwid and one other device, so the list marks this device as the
        // current one.
        user.devices.clear()
        user.devices += Device(api.getHwid(), "Pixel 8", "Android 15")
        user.devices += Device("old-tablet", "Old tablet", "Android 9")
        val screen = Robolectric.buildActivity(FastConnectDevicesActivity::class.java).setup().get()
        settle { screen.shows("Old tablet") }
        assertTrue(screen.shows("это устройство"))
        screen.tap("Pixel 8")
        dialogTap("Переименовать")
        // Types the new name into the dialog and saves it.
        dialogTap("Сохранить", "Мой телефон")
        settle { screen.shows("Мой телефон") }
        screen.tap("Old tablet")
        dialogTap("Отключить")
        settle { !screen.shows("Old tablet") }
        assertEquals("Мой телефон", user.devices.single { it.hwid == api.getHwid() }.deviceModel)
        assertFalse(user.devices.any { it.hwid == "old-tablet" })
    }

    @Test fun codeMadeOnOneAccountSignsInTheOtherDevice() {
        val api = login()
        val phone = Robolectric.buildActivity(FastConnectPairActivity::class.java).setup().get()
        settle { phone.shows("Свободный слот") }
        phone.tap("Свободный слот")
        settle { phone.shows("КОД ПОДКЛЮЧЕНИЯ") }
        // The stub holds exactly one pair code, the one just made.
        val code = state.pairCodes.keys.single()
        // The code is shown in groups of three separated by spaces; for example abcdef reads abc
        // def.
        assertTrue(phone.shows(code.chunked(3).joinToString(" ")))
        // Logging out lets the same app act as the other device with no session, so it offers code
        // entry instead of slots.
        api.logout()
        val other = Robolectric.buildActivity(FastConnectPairActivity::class.java).setup().get()
        settle { other.shows("Слоты недоступны") }
        other.tap("Ввести код")
        dialogTap("Подключить", code)
        settle { ShadowToast.getTextOfLatestToast() == "Устройство подключено к аккаунту" }
        // Entering the code signs this app in to the user's account again.
        assertEquals("user@example.com", api.getMe()["email"])
    }

    @Test fun scannedTvCodeApprovesTheTv() {
        login()
        // The stub's TV session whose id the scanned link carries in its s parameter.
        val tv = TvSession("tv-1", "Android TV", now() + 60).also { state.tvSessions[it.id] = it }
        val phone = Robolectric.buildActivity(FastConnectPairActivity::class.java).setup().get()
        phone.tap("Сканировать QR телевизора")
        val scan = shadowOf(phone).nextStartedActivityForResult.intent
        assertEquals(PortraitCaptureActivity::class.java.name, scan.component!!.className)
        // The scan result carries the link under the zxing result extra.
        shadowOf(phone).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, "https://portal.example/tv?s=tv-1"))
        settle { ShadowToast.getTextOfLatestToast() == "Телевизор подключён" }
        // Approval ties the TV session to the user's account.
        assertEquals(user.id, tv.accountId)
    }

    @Test fun qrImageOfACodeDecodesToIt() {
        val matrix = QRCodeWriter().encode("482913", BarcodeFormat.QR_CODE, 240, 240)
        val image = BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB)
        // Set modules are drawn black on white, so the picture decodes like a printed code.
        for (x in 0 until 240) for (y in 0 until 240) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "code.png").also { ImageIO.write(image, "png", it) }
        val scanner = Robolectric.buildActivity(QRScannerActivity::class.java).setup().get()
        scanner.tap("Из галереи")
        val pick = shadowOf(scanner).nextStartedActivityForResult.intent
        // The gallery pick is answered with the PNG's file URI.
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)
        // The scanner returns RESULT_OK with the decoded text under its result extra.
        assertEquals("482913", shadowOf(scanner).resultIntent.getStringExtra(QRScannerActivity.EXTRA_RESULT_VALUE))
    }
}
