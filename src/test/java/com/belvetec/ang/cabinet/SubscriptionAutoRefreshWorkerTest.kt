package com.belvetec.ang.cabinet

import androidx.startup.InitializationProvider
import com.belvetec.ang.handler.MmkvManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class SubscriptionAutoRefreshWorkerTest {
    @Test fun theMainScreenSchedulesItAndItImportsTheSubscription() {
        val app = RuntimeEnvironment.getApplication()
        StubServer.start()
        StubServer.reset()
        signIn(app)
        // The main screen's update check (FastConnectMainActivityTest's part) counts as just done.
        app.getSharedPreferences("fastconnect_updates", 0).edit().putLong("last_check_ts", System.currentTimeMillis()).commit()
        // Android names the app's process after its package; Robolectric leaves the name out, and
        // WorkManager then takes this for a secondary process and runs nothing here.
        app.applicationInfo.processName = app.packageName
        // Robolectric creates no content provider by itself: WorkManager starts as the manifest has it.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        Robolectric.buildActivity(FastConnectMainActivity::class.java).setup()
        waitFor { MmkvManager.decodeAllServerList().takeIf { it.size == 3 } }
        assertEquals(1, MmkvManager.decodeSubscriptions().size)
    }
}
