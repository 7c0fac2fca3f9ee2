package com.belvetec.ang.cabinet

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.net.VpnService
import android.os.Bundle
import android.view.View
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.belvetec.ang.AppConfig
import com.belvetec.ang.R
import com.belvetec.ang.handler.MmkvManager
import com.belvetec.ang.handler.V2RayServiceManager
import com.belvetec.ang.service.RealPingWorkerService
import com.belvetec.ang.tv.backgroundCheck
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.FeatureSwitches
import unnamed.MultiTypeDelegate
import unnamed.NavigationClickListener
import unnamed.VpnControlCoroutine

/**
 * Главный экран: подключение к выбранному серверу и отключение (с согласием Android на VPN),
 * умный выбор сервера по пингу, баннер об окончании подписки с продлением в одно касание.
 */
class FastConnectMainActivity : FontScaleBaseActivity() {

    /** Servers that failed to start in the current connect attempt; smart connect passes over them. */
    val connectBlacklist = mutableSetOf<String>()

    private var connecting = false

    private val vpnConsent =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MultiTypeDelegate(5, this) as ActivityResultCallback<ActivityResult>)

    private val stateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.getIntExtra("key", 0)) {
                AppConfig.MSG_STATE_RUNNING -> {
                    // After a connect from this screen (not a restart) the network tuning runs.
                    if (connecting) lifecycleScope.launch { control(4) }
                    connecting = false
                    connectBlacklist.clear()
                    render(true)
                    window.decorView.postDelayed({ runRealPingMeasure(this@FastConnectMainActivity) }, 1000)
                }
                AppConfig.MSG_STATE_START_FAILURE -> if (connecting && smartConnect()) connectNext() else {
                    connecting = false
                    render(false)
                    Toast.makeText(this@FastConnectMainActivity, "Не удалось подключиться", Toast.LENGTH_SHORT).show()
                }
                AppConfig.MSG_STATE_NOT_RUNNING, AppConfig.MSG_STATE_STOP_SUCCESS -> if (!connecting) render(false)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fc_main)
        ScreenChrome.setup(this)
        ScreenChrome.selectTab(this, "home")

        findViewById<View>(R.id.fcMainConnect).setOnClickListener { onConnectClick() }
        findViewById<View>(R.id.fcMainServer).setOnClickListener(NavigationClickListener(false, this, "servers"))
        val smart = findViewById<Switch>(R.id.fcMainSmart)
        smart.isChecked = smartConnect()
        smart.setOnCheckedChangeListener { _, on -> saveSmartConnect(on) }
        ContextCompat.registerReceiver(
            this, stateReceiver, IntentFilter(AppConfig.BROADCAST_ACTION_ACTIVITY), ContextCompat.RECEIVER_NOT_EXPORTED
        )
        scheduleSubscriptionRefresh()
        checkForUpdates()
        openWhatsNewOnce()
        openPushDeeplink(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        openPushDeeplink(intent)
    }

    override fun onResume() {
        super.onResume()
        if (!connecting) render(V2RayServiceManager.isRunning())
        setupExpiryBanner()
    }

    override fun onDestroy() {
        runCatching { unregisterReceiver(stateReceiver) }
        super.onDestroy()
    }

    fun setupExpiryBanner() {
        lifecycleScope.launch { ExpiryBannerSetup(this@FastConnectMainActivity, findViewById(R.id.expiryBanner))() }
    }

    /** One-tap renewal of the subscription, the tariff [preferTariffId] preferred. */
    fun payRenewal(preferTariffId: Int?) {
        lifecycleScope.launch { payRenewal(this@FastConnectMainActivity, preferTariffId) }
    }

    /** The word for [n] days: «день», «дня» or «дней». */
    fun pluralDays(n: Int): String = when {
        n % 100 in 11..14 -> "дней"
        n % 10 == 1 -> "день"
        n % 10 in 2..4 -> "дня"
        else -> "дней"
    }

    // On unless turned off, as the failover reads it.
    private fun smartConnect() = FeatureSwitches.isFeatureEnabled(SMART_CONNECT)

    private fun onConnectClick() {
        if (V2RayServiceManager.isRunning()) {
            lifecycleScope.launch { control(0) }
            return
        }
        val consent = VpnService.prepare(this)
        if (consent != null) vpnConsent.launch(consent) else connect()
    }

    /** Starts the tunnel; with smart connect on, on the best answering server. */
    private fun connect() {
        connecting = true
        connectBlacklist.clear()
        findViewById<TextView>(R.id.fcMainStatus).text = "Подключение…"
        lifecycleScope.launch {
            if (smartConnect()) {
                val best = pickBestProfile(this@FastConnectMainActivity, MmkvManager.getSelectServer().orEmpty())
                if (best == null) return@launch giveUp()
                MmkvManager.setSelectServer(best.guid)
            }
            control(1)
        }
    }

    /** The selected server failed to start: the next best one outside [connectBlacklist]. */
    private fun connectNext() {
        MmkvManager.getSelectServer()?.let { connectBlacklist.add(it) }
        lifecycleScope.launch {
            val next = pickNextServer(this@FastConnectMainActivity)
            val guid = next?.let { p -> MmkvManager.decodeAllServerList().firstOrNull { MmkvManager.decodeServerConfig(it) == p } }
                ?: return@launch giveUp()
            MmkvManager.setSelectServer(guid)
            control(1)
        }
    }

    private suspend fun giveUp() {
        connecting = false
        render(false)
        control(3)
    }

    private suspend fun control(mode: Int) =
        withContext(Dispatchers.IO) { VpnControlCoroutine(mode, this, applicationContext).run() }

    private fun render(running: Boolean) {
        findViewById<TextView>(R.id.fcMainStatus).text = if (running) "Подключено" else "Не подключено"
        findViewById<TextView>(R.id.fcMainConnect).text = if (running) "Отключить" else "Подключить"
        val name = MmkvManager.getSelectServer()?.let { MmkvManager.decodeServerConfig(it)?.remarks }
        findViewById<TextView>(R.id.fcMainServer).text = name ?: "Выберите сервер"
        if (!running) findViewById<TextView>(R.id.fcMainPing).text = ""
    }

    // The servers follow the subscription in the background while the user is signed in; offline
    // the worker asks to be retried.
    private fun scheduleSubscriptionRefresh() {
        val request = PeriodicWorkRequest.Builder(SubscriptionAutoRefreshWorker::class.java, 6, TimeUnit.HOURS).build()
        runCatching {
            WorkManager.getInstance(applicationContext)
                .enqueueUniquePeriodicWork("subscription_auto_refresh", ExistingPeriodicWorkPolicy.KEEP, request)
        }
    }

    // The release feed at most every 12 hours, as on the TV; the "manual" policy turns it off.
    private fun checkForUpdates() {
        val prefs = getSharedPreferences("fastconnect_updates", MODE_PRIVATE)
        val due = System.currentTimeMillis() - prefs.getLong("last_check_ts", 0L) >= 43200000L
        if (due && UpdateChecker.getUpdateMode(this) != "manual") {
            CoroutineScope(Dispatchers.IO).launch { UpdateChecker.backgroundCheck(this@FastConnectMainActivity, prefs) }
        }
    }

    // "What's new" opens once after the version changes; a first install only records the version.
    private fun openWhatsNewOnce() {
        val prefs = getSharedPreferences("fastconnect_updates", MODE_PRIVATE)
        val seen = prefs.getString("last_seen_version", null)
        if (seen == UpdateChecker.CURRENT_VERSION) return
        prefs.edit().putString("last_seen_version", UpdateChecker.CURRENT_VERSION).apply()
        if (seen != null) startActivity(Intent(this, FastConnectWhatsNewActivity::class.java))
    }

    // A push's link: a web address opens outside, a tab name ("servers", "plans", "more") opens that tab.
    private fun openPushDeeplink(intent: Intent?) {
        val link = intent?.getStringExtra(EXTRA_PUSH_DEEPLINK)?.trim()?.takeIf { it.isNotEmpty() } ?: return
        intent.removeExtra(EXTRA_PUSH_DEEPLINK)
        if (link.contains("://")) runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link))) }
        else NavigationClickListener(false, this, link).onClick(null)
    }

    companion object {
        private const val SMART_CONNECT = "smart_connect"
        private const val EXTRA_PUSH_DEEPLINK = "push_deeplink"

        /** A tap on the expiry banner or its button: the renewal, the current tariff preferred. */
        @JvmStatic
        fun onRenewClick(activity: FastConnectMainActivity, tariffId: Int?, view: View) {
            activity.payRenewal(tariffId)
        }

        /** What follows a renewal paid from the banner: the banner is set up again. */
        @JvmStatic
        fun runExpiryBannerSetup(scope: CoroutineScope, activity: FastConnectMainActivity): Any {
            com.belvetec.ang.cabinet.runExpiryBannerSetup(scope, activity)
            return Unit
        }

        @JvmStatic
        fun saveSmartConnect(enabled: Boolean): Any {
            MmkvManager.encodeSettings(SMART_CONNECT, enabled)
            return Unit
        }

        /** Android's answer to the VPN consent: connect when given. */
        @JvmStatic
        fun onVpnPermissionResult(activity: FastConnectMainActivity, result: ActivityResult) {
            if (result.resultCode == Activity.RESULT_OK) activity.connect()
            else Toast.makeText(activity, "Без разрешения на VPN подключиться нельзя", Toast.LENGTH_SHORT).show()
        }

        /** Measures the real delay through the selected server and shows it under the button. */
        @JvmStatic
        fun runRealPingMeasure(activity: FastConnectMainActivity) {
            val guid = MmkvManager.getSelectServer() ?: return
            val label = activity.findViewById<TextView>(R.id.fcMainPing)
            label.text = "Замер задержки…"
            activity.lifecycleScope.launch {
                val ms = withContext(Dispatchers.IO) { RealPingWorkerService.realPing(guid) }
                label.text = if (ms >= 0) "Задержка: $ms мс" else "Задержка: нет ответа"
            }
        }
    }
}
