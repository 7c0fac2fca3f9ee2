/*
 * Robolectric tests of the server list screen against the stub server. They cover the list order
 * with unreachable servers last, picking a server while the tunnel runs, the best-server choice
 * with and without a carrier rule from remote config, the saved list when the server is down, the
 * placeholder for an expired subscription, and the limited network screen. Each test signs in
 * first. Tests that stop the server start it again in finally, so later tests always find it
 * running.
 */
package com.belvetec.ang.cabinet

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvetec.ang.AppConfig
import com.belvetec.ang.R
import com.belvetec.ang.ShadowVpnBuilder
import com.belvetec.ang.handler.MmkvManager
import com.belvetec.ang.handler.V2RayServiceManager
import com.belvetec.ang.service.V2RayVpnService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.StubServer
import stubs.server.now
import stubs.server.remoteConfig
import unnamed.FetchConfigJob

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class FastConnectServersActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val state = StubServer.start().let { StubServer.reset() }

    @Before fun setUp() = signIn(app)

    private fun open() = Robolectric.buildActivity(FastConnectServersActivity::class.java).setup().get()

    /** The screen once its refresh and pings are done. */
    private fun openMeasured(): FastConnectServersActivity {
        val act = open()
        // Waits until the list has servers and every one of them, unreachable ones included, has
        // an entry in pings, so row texts are final.
        return waitFor { act.takeIf { it.all.isNotEmpty() && it.all.all { s -> s.guid in it.pings } } }
    }

    private fun row(act: FastConnectServersActivity, index: Int): View =
        act.findViewById<RecyclerView>(R.id.fcServersList).findViewHolderForAdapterPosition(index)!!.itemView

    @Test fun listsTheStubServersWithPingsTheUnreachableLast() {
        val act = openMeasured()
        // The two answering servers come first and the unreachable one last.
        assertEquals(listOf("🇩🇪 Германия", "🇳🇱 Нидерланды", "🇫🇮 Финляндия"), act.all.map { it.name })
        assertEquals("нет ответа", row(act, 2).findViewById<TextView>(R.id.fcServerPing).text)
        assertTrue(row(act, 1).findViewById<TextView>(R.id.fcServerPing).text.endsWith(" мс"))
    }

    @Test fun pickingAServerSelectsItAndRestartsTheRunningTunnel() {
        val act = openMeasured()
        val runs = mutableListOf<Int>()
        // Collects the int extra "key" of each activity broadcast, or 0 when it is absent, in the
        // order received.
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                runs += intent.getIntExtra("key", 0)
            }
        }, IntentFilter(AppConfig.BROADCAST_ACTION_ACTIVITY))
        V2RayServiceManager.startVService(app)
        // Robolectric only records started services, so the VPN service is built from that intent
        // and given its start command by hand.
        Robolectric.buildService(V2RayVpnService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)

        row(act, 1).performClick()
        // Two states are expected: running after the start, then running again after the restart
        // that the pick causes.
        waitFor { runs.takeIf { it.size == 2 } }
        assertEquals(listOf(AppConfig.MSG_STATE_RUNNING, AppConfig.MSG_STATE_RUNNING), runs)
        assertEquals(guidNamed("Нидерланды"), MmkvManager.getSelectServer())
        assertTrue(act.isFinishing)
        V2RayServiceManager.stopVService(app)
    }

    @Test fun bestServerPicksAnAnsweringOne() {
        val act = openMeasured()
        // The unreachable server is selected first, so the best choice has to move to an answering
        // one.
        MmkvManager.setSelectServer(guidNamed("Финляндия"))
        act.findViewById<View>(R.id.fcServersBest).performClick()
        waitFor { act.takeIf { it.isFinishing } }
        assertTrue(MmkvManager.getSelectServer() in listOf(guidNamed("Германия"), guidNamed("Нидерланды")))
    }

    @Test fun bestServerPassesOverOneThisCarriersRuleNames() {
        // Remote config maps a carrier code to the server names to avoid, and the SIM reports that
        // same code. The fetch must report success before the screen opens.
        state.remoteConfig[FetchConfigJob.DOMAIN_CARRIER_RULES] = mapOf("25002" to listOf("🇩🇪 Германия"))
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimOperator("25002")
        assertTrue(FetchConfigJob.run(true, FetchConfigJob.DOMAIN_CARRIER_RULES))
        val act = openMeasured()
        // Германия answers as fast as Нидерланды and is the current one, which wins equal times.
        MmkvManager.setSelectServer(guidNamed("Германия"))
        act.findViewById<View>(R.id.fcServersBest).performClick()
        waitFor { act.takeIf { it.isFinishing } }
        assertEquals(guidNamed("Нидерланды"), MmkvManager.getSelectServer())
    }

    @Test fun withTheServerDownTheSavedListShows() {
        // The link's fragment Saved%20one is URL-decoded into the name "Saved one".
        val links = "vless://id@de.node.vpn-service.example:24431?type=tcp#Saved%20one"
        CabinetApi(app).setLastSubscriptionContent(links)
        StubServer.stop()
        try {
            val act = open()
            waitFor { act.all.takeIf { it.isNotEmpty() } }
            assertEquals(listOf("Saved one"), act.all.map { it.name })
        } finally {
            StubServer.start()
        }
    }

    @Test fun anExpiredSubscriptionShowsThePlaceholder() {
        // The subscription ended 60 seconds ago.
        state.account("user@example.com")!!.subscription!!.endsAt = now() - 60
        val act = open()
        waitFor { act.findViewById<View>(R.id.fcServersPlaceholder).takeIf { it.visibility == View.VISIBLE } }
        assertTrue(act.all.isEmpty())
    }

    @Test fun withNothingToLoadARefreshOpensTheLimitedNetworkScreen() {
        // Signed out and with the server down, there is nothing to load. Refresh then opens the
        // limited network screen, whose retry button closes it.
        CabinetApi(app).logout()
        StubServer.stop()
        try {
            val act = open()
            // The first refresh must end before the refresh button is tapped.
            waitFor { act.takeIf { !it.refreshing } }
            act.findViewById<View>(R.id.fcServersRefresh).performClick()
            val limitedNet = FastConnectLimitedNetActivity::class.java
            // Each started activity is taken off the queue, and the wait continues until one of
            // them is the limited network screen.
            val next = waitFor { shadowOf(act).nextStartedActivity?.takeIf { it.component?.className == limitedNet.name } }
            val limited = Robolectric.buildActivity(limitedNet, next).setup().get()
            limited.findViewById<View>(R.id.fcLimitedRetry).performClick()
            assertTrue(limited.isFinishing)
        } finally {
            StubServer.start()
        }
    }
}
