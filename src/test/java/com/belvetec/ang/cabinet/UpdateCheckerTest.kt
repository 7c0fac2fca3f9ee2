/*
 * Exercises the update flow against a stub server whose panel object sets the release tag, can cut
 * the next APK transfer, and records every file request with its Range header. setUp starts the
 * stub and resets it before each test, so panel values changed by one test do not reach the next.
 * Asynchronous work is driven by waitFor, which runs the main looper and polls a condition. The
 * tests cover the offer screen through to the install intent, version comparison, changelog
 * parsing, resumed and cancelled downloads, and checks on a stored APK.
 */
package com.belvetec.ang.cabinet

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.belvetec.ang.R
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import stubs.server.panel
import unnamed.ReleaseInfo

@RunWith(RobolectricTestRunner::class)
class UpdateCheckerTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var panel: stubs.server.Panel

    @Before fun setUp() {
        StubServer.start()
        panel = StubServer.reset().panel
    }

    /**
     * Polls up to 300 times with 50 ms sleeps, so about 15 seconds at most. Each round first
     * drains the main looper so that posted callbacks run before the condition is read. If the
     * condition never holds, it throws with the label.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out: $what")
    }

    @Test fun updateScreenOffersDownloadsAndInstalls() {
        val screen = Robolectric.buildActivity(FastConnectUpdateActivity::class.java).setup().get()
        val title = screen.findViewById<TextView>(R.id.status_title)
        waitFor("offer") { title.text == "Доступно обновление" }
        assertEquals("3.6.24 → 3.7.0", screen.findViewById<TextView>(R.id.ver_line).text.toString())
        screen.findViewById<View>(R.id.btn_primary).performClick()
        waitFor("download") { title.text == "Готово к установке" }
        // Permission to install packages is granted before the second tap, and the activity that
        // tap starts is then read as the install intent.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        screen.findViewById<View>(R.id.btn_primary).performClick()
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.belvetec.ang.fileprovider", install.data!!.authority)
    }

    @Test fun onlyANewerTagIsOffered() {
        // Each pair is a tag and whether it should be offered, checked against the shown current
        // version 3.6.24. An equal tag is not offered. "v3.10.0" against "v3.6.9" checks that
        // parts compare as numbers: compared as text, "3.10" would sort below "3.6.9".
        for ((tag, offered) in listOf("v3.7.0" to true, "v3.6.24" to false, "v3.6.9" to false, "v3.10.0" to true)) {
            panel.tag = tag
            var done = false
            var release: ReleaseInfo? = null
            // The callback sets done for either outcome, so a null release after the wait means
            // the tag was judged not newer, not that the check was still running.
            UpdateChecker.requestUpdateCheck(app) { release = it; done = true }
            waitFor(tag) { done }
            // The tag is used as the assertion message, so a failure names its case.
            assertEquals(tag, offered, release != null)
        }
    }

    @Test fun changelogSplitsByTagAndPlatform() {
        val notes = UpdateChecker.parseChangelog(panel.body)
        assertEquals(listOf("NEW", "FIX", "CRIT", "UI"), notes.map { it.tag })
        // With true the filter drops the UI item, and with false it drops FIX; NEW and CRIT pass
        // both.
        assertEquals(listOf("NEW", "FIX", "CRIT"), UpdateChecker.filterItemsByType(notes, true).map { it.tag })
        assertEquals(listOf("NEW", "CRIT", "UI"), UpdateChecker.filterItemsByType(notes, false).map { it.tag })
        assertEquals("Пульт на всех экранах", notes[1].title)
        assertEquals("Фокус виден с дивана.", notes[1].text)
    }

    /**
     * Starts a download with a no-op progress callback and returns the pair once the success or
     * the error callback has run.
     */
    private fun download(): Pair<File?, String?> {
        var file: File? = null
        var error: String? = null
        UpdateChecker.downloadApk(app, "https://panel.example/releases/${panel.apkName}", "3.7.0", { _, _ -> }, { file = it }, { error = it })
        waitFor("download end") { file != null || error != null }
        return file to error
    }

    @Test fun cutDownloadResumesWithRange() {
        val half = panel.apk.size / 2
        // The stub cuts the first transfer at half the APK's size.
        panel.cutNextAt = half
        val (file, error) = download()
        assertNull(error)
        // The first request has no Range header, and the second resumes from the cut. For example,
        // a 1000-byte APK would give "bytes=500-".
        assertEquals(listOf(null, "bytes=$half-"), panel.fileRequests)
        assertArrayEquals(panel.apk, file!!.readBytes())
        assertEquals(file, UpdateChecker.getVerifiedApkFile(app, "3.7.0"))
    }

    @Test fun fileOfAnotherVersionIsRefused() {
        // Judging by the asserts, validateApkFile returns null when it accepts a file and a
        // non-null value when it refuses one. The same bytes pass for 3.7.0 and fail for 3.8.0,
        // and 1000 zero bytes fail.
        val file = File(app.cacheDir, "update.apk").apply { writeBytes(panel.apk) }
        assertNull(UpdateChecker.validateApkFile(app, file, "3.7.0", true))
        assertNotNull(UpdateChecker.validateApkFile(app, file, "3.8.0", true))
        file.writeBytes(ByteArray(1000))
        assertNotNull(UpdateChecker.validateApkFile(app, file, "3.7.0", false))
    }

    @Test fun cancelStopsDownload() {
        panel.cutNextAt = panel.apk.size / 2
        var ended = false
        UpdateChecker.downloadApk(app, "https://panel.example/releases/${panel.apkName}", "3.7.0", { _, _ -> }, { ended = true }, { ended = true })
        waitFor("first request") { panel.fileRequests.isNotEmpty() }
        // Cancellation is set only after the first request is seen. The 2.5-second sleep leaves
        // time for a resume to happen, and the asserts then confirm that neither callback ran, no
        // second request was made and no verified file exists.
        UpdateChecker.downloadCancelled = true
        Thread.sleep(2500)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(ended)
        assertEquals(1, panel.fileRequests.size)
        assertNull(UpdateChecker.getVerifiedApkFile(app, "3.7.0"))
    }
}
