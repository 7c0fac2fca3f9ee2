/*
 * Checks that a crash on a worker thread, after CrashReporter.install, is written as one file
 * under filesDir/crashes. BackgroundTask with argument 3 then sends that file to the stub panel
 * and removes it. The report must carry the exception class, thread name, stack trace and a user
 * agent. The URL in the message is replaced by "<url>", and the host is absent from the trace.
 */
package unnamed

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.StubServer
import stubs.server.panel

@RunWith(RobolectricTestRunner::class)
class CrashReporterTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test fun crashSavedOnOneStartIsSentOnTheNext() {
        StubServer.start()
        val panel = StubServer.reset().panel
        // The app's start installed it for an earlier test's application (statics outlive a test here).
        CrashReporter.installed = false
        CrashReporter.install(app)
        // join waits until the thread has died from the uncaught exception, so the crash handling
        // has run before the directory is listed.
        Thread({ throw IllegalStateException("boom at https://cabinet.vpn-service.example/x") }, "worker-1").apply { start(); join() }
        val saved = File(app.filesDir, "crashes").listFiles()!!
        assertEquals(1, saved.size)

        BackgroundTask(app, 3).run()
        val (agent, report) = panel.crashes.single()
        // Each recorded crash is a pair of the request's agent header and the report fields.
        assertTrue(agent!!.startsWith("FastConnect-Android/"))
        assertEquals("java.lang.IllegalStateException", report["exception_class"])
        assertEquals("worker-1", report["thread_name"])
        assertTrue(report["stacktrace"].toString().contains("boom"))
        // The server address in the message is scrubbed in the message and in the trace.
        assertEquals("boom at <url>", report["message"])
        assertFalse(report["stacktrace"].toString().contains("cabinet.vpn-service.example"))
        assertTrue(File(app.filesDir, "crashes").listFiles()!!.isEmpty())
    }
}
