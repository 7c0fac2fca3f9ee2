/*
 * Runs the TV home screen that starts and stops the v2ray tunnel and shows the selected server, a
 * TCP ping to it, a session timer and hints that follow the remote's focus. Connection state lives
 * in connectionState and is mostly changed through setConnectionState, which redraws every status
 * view through refreshStatusViews. The service reports its state by broadcast to actionReceiver,
 * and four result launchers handle VPN consent, server choice or unlink, and the disconnect
 * dialog. While the screen is resumed, a main-thread handler repeats refreshStatusViews every two
 * seconds, which also restarts the ping probe, and a one-second tick drives the timer while ON.
 */
package com.belvetec.ang.tv

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.belvetec.ang.AppConfig
import com.belvetec.ang.R
import com.belvetec.ang.cabinet.CabinetApi
import com.belvetec.ang.cabinet.FontScaleBaseActivity
import com.belvetec.ang.cabinet.UpdateChecker
import com.belvetec.ang.dto.ProfileItem
import com.belvetec.ang.handler.MmkvManager
import com.belvetec.ang.handler.V2RayServiceManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.TvMainClickListener
import unnamed.TvMainCoroutine
import java.net.InetSocketAddress
import java.net.Socket

/**
 * Главный экран Android TV: одна кнопка подключения, выбранный сервер и подсказки для пульта.
 */
class TvMainActivity : FontScaleBaseActivity() {

    companion object {
        // Read by the app's Java listeners before they touch the activity.
        const val initialFlag = 0
        /**
         * Like initialFlag, a compile-time constant, so Java and Kotlin readers get the value 0
         * inlined at their use sites.
         */
        const val classMarker = 0
    }

    /**
     * Built on first use, which is the login check in onCreate after super.onCreate, so the
     * activity is already a usable Context.
     */
    private val cabinetApi: CabinetApi by lazy { CabinetApi(this) }

    /**
     * CONNECTING is entered only from this class when a server change forces a reconnect; ON and
     * OFF also arrive from service broadcasts.
     */
    enum class ConnectionState { OFF, CONNECTING, ON }

    private lateinit var statusText: TextView
    private lateinit var hintText: TextView
    private lateinit var serverText: TextView
    private lateinit var serverMeta: TextView
    private lateinit var serverCard: View
    /**
     * Unlike most views here, this one and timerText and the subscription views are public, so
     * other classes can write to them.
     */
    lateinit var pingText: TextView
    private lateinit var flagText: TextView
    private lateinit var secondaryText: TextView
    private lateinit var tertiaryText: TextView

    private lateinit var toggleContainer: View
    private lateinit var toggleButton: View
    private lateinit var toggleRing: View
    private lateinit var toggleRingOuter: View
    private lateinit var toggleIcon: ImageView
    lateinit var timerText: TextView

    private lateinit var errorBlock: View
    private lateinit var errorTitle: TextView
    private lateinit var errorText: TextView

    private lateinit var okHint: TextView
    private lateinit var footerText: TextView
    private lateinit var detailText: TextView

    // Значок подписки: точка, название тарифа и остаток дней.
    lateinit var subBadge: TextView
    lateinit var subLeft: TextView
    lateinit var subDot: View

    @JvmField var connectionState: ConnectionState = ConnectionState.OFF
    /**
     * Wall-clock millis when ON was first drawn; 0 means no session, and the OFF branch of
     * refreshStatusViews resets it.
     */
    private var connectedSince: Long = 0L
    /**
     * Bound to the main looper, so both runnables below run on the UI thread and may touch views
     * directly.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val timerTick = object : Runnable {
        override fun run() {
            // The tick re-posts itself only while the state is ON and a start time is set, so
            // leaving ON ends the loop on the next tick; onPause ends it too.
            if (connectionState == ConnectionState.ON && connectedSince > 0) {
                // Whole seconds since connecting, e.g. 3725 s gives h = 1, m = 2, s = 5 and shows
                // "01:02:05".
                val sec = ((System.currentTimeMillis() - connectedSince) / 1000).toInt()
                val h = sec / 3600
                val m = (sec % 3600) / 60
                val s = sec % 60
                // %02d sets a minimum width only, so past 99 hours the hour field grows to three
                // digits.
                timerText.text = String.format("%02d:%02d:%02d", h, m, s)
                handler.postDelayed(this, 1000)
            }
        }
    }

    /**
     * Сообщения сервиса об изменении состояния v2ray.
     */
    private val actionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or an unlisted key value matches no branch and leaves the state
            // unchanged.
            when (intent?.getIntExtra("key", AppConfig.MSG_UNREGISTER_CLIENT)) {
                AppConfig.MSG_STATE_RUNNING -> setConnectionState(ConnectionState.ON)
                AppConfig.MSG_STATE_NOT_RUNNING -> setConnectionState(ConnectionState.OFF)
                AppConfig.MSG_STATE_START_FAILURE -> setConnectionState(ConnectionState.OFF)
                AppConfig.MSG_STATE_STOP_SUCCESS -> setConnectionState(ConnectionState.OFF)
            }
        }
    }

    /**
     * The VPN consent that the connect button (TvMainClickListener 0) asks for returns here.
     */
    @JvmField val vpnConsentLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            // The connection starts only when the VPN permission screen returns OK; refused
            // consent leaves the tunnel down.
            if (result.resultCode == android.app.Activity.RESULT_OK) startConnection() else setConnectionState(ConnectionState.OFF)
        }

    /**
     * Result of the server picker; on OK the card is redrawn from the newly selected server.
     */
    @JvmField val selectServerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == android.app.Activity.RESULT_OK) {
                // On an unlink result this redraw runs first and onLogout follows in the next
                // statement.
                refreshStatusViews()
            }
            // The unlink dialog is launched through this launcher too; its confirmation logs out.
            if (result.resultCode == android.app.Activity.RESULT_OK && result.data?.getStringExtra("kind") == "unlink") onLogout()
        }

    /**
     * The connect button's "disconnect" dialog returns here: its confirmation stops the tunnel,
     * cancelling leaves it up.
     */
    @JvmField val disconnectLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == android.app.Activity.RESULT_OK) {
                // The state is set to OFF at once instead of waiting for the stop broadcast; that
                // broadcast then changes nothing, because setConnectionState ignores a repeated
                // state.
                V2RayServiceManager.stopVService(this)
                setConnectionState(ConnectionState.OFF)
                hintText.text = resources.getString(R.string.toast_services_stop)
            }
        }

    /**
     * Polls every 2 s while resumed; each run also cancels and restarts the ping probe.
     */
    private val refreshRunnable = object : Runnable {
        override fun run() {
            refreshStatusViews()
            handler.postDelayed(this, 2000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Без входа телевизор начинает с привязки к аккаунту.
        if (!cabinetApi.isLoggedIn()) {
            // Returning before setContentView leaves every lateinit view unset, so no code below
            // may run for a signed-out user.
            startActivity(Intent(this, TvLoginActivity::class.java))
            finish()
            return
        }

        setContentView(R.layout.activity_tv_main)

        statusText = findViewById(R.id.status_text)
        hintText = findViewById(R.id.hint_text)
        serverText = findViewById(R.id.server_text)
        serverMeta = findViewById(R.id.server_meta)
        serverCard = findViewById(R.id.server_card)
        pingText = findViewById(R.id.ping_text)
        flagText = findViewById(R.id.flag_text)
        secondaryText = findViewById(R.id.secondary_text)
        tertiaryText = findViewById(R.id.tertiary_text)

        toggleContainer = findViewById(R.id.toggle_container)
        toggleButton = findViewById(R.id.toggle_button)
        toggleRing = findViewById(R.id.toggle_ring)
        toggleRingOuter = findViewById(R.id.toggle_ring_outer)
        toggleIcon = findViewById(R.id.toggle_icon)
        timerText = findViewById(R.id.timer_text)

        errorBlock = findViewById(R.id.error_block)
        errorTitle = findViewById(R.id.error_title)
        errorText = findViewById(R.id.error_text)

        okHint = findViewById(R.id.ok_hint)
        footerText = findViewById(R.id.footer_text)
        detailText = findViewById(R.id.detail_text)
        subBadge = findViewById(R.id.sub_badge)
        subLeft = findViewById(R.id.sub_left)
        subDot = findViewById(R.id.sub_dot)

        // View ids that get the focus listener, mapped to the action text shown after "OK — ".
        val focusables = mapOf(
            R.id.toggle_button to "кнопка подключения",
            R.id.btn_select_server to "выбрать сервер",
            R.id.btn_update to "проверить обновления",
            R.id.btn_logout to "отвязать телевизор",
        )
        // Read through a lambda so resetOkHint sees the state at the moment focus moves, not the
        // state in onCreate.
        val currentState = { connectionState }
        val resetOkHint = {
            okHint.text = when (currentState()) {
                ConnectionState.OFF -> "OK — подключиться"
                ConnectionState.CONNECTING -> "OK — отменить"
                ConnectionState.ON -> "OK — отключиться"
            }
        }
        resetOkHint()
        // Подсказка «OK — …» следует за фокусом пульта.
        val focusListener = View.OnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) return@OnFocusChangeListener
            // The connect button's hint depends on the state; the other buttons have fixed texts
            // from focusables.
            if (view.id == R.id.toggle_button) {
                resetOkHint()
            } else {
                okHint.text = "OK — ${focusables[view.id]}"
            }
        }
        focusables.forEach { (id, _) ->
            findViewById<View>(id).onFocusChangeListener = focusListener
        }
        // A null email shows as an empty line.
        findViewById<TextView>(R.id.tv_email).text = cabinetApi.getEmail().orEmpty()

        // Both listeners get this activity; the index selects which action each performs.
        toggleButton.setOnClickListener(TvMainClickListener(this, 0))
        findViewById<View>(R.id.btn_logout).setOnClickListener(TvMainClickListener(this, 1))
        // force = true asks for a check even when the automatic schedule below would skip it.
        findViewById<View>(R.id.btn_update).setOnClickListener {
            UpdateChecker.checkAndPrompt(this, force = true)
        }
        findViewById<View>(R.id.btn_select_server).setOnClickListener { openServerPicker() }

        // Runs before the account loaders so a server already stored locally can be selected at
        // once.
        ensureDefaultServer()
        // Servers and the subscription badge come from the account.
        lifecycleScope.launch { TvMainCoroutine(0, this@TvMainActivity).run() }
        lifecycleScope.launch { TvMainCoroutine(2, this@TvMainActivity).run() }
        // Any Throwable in the update check is swallowed, so a failing check never stops the
        // screen from opening.
        try {
            val prefs: SharedPreferences = getSharedPreferences("fastconnect_updates", MODE_PRIVATE)
            if (UpdateChecker.getUpdateMode(this) != "manual") {
                val lastCheck = prefs.getLong("last_check_ts", 0L)
                // Автопроверка обновлений не чаще раза в 12 часов.
                if (System.currentTimeMillis() - lastCheck >= 43200000L) {
                    // This scope is not tied to the activity's lifecycle, so the check keeps
                    // running if the screen closes.
                    CoroutineScope(Dispatchers.IO).launch {
                        UpdateChecker.backgroundCheck(this@TvMainActivity, prefs)
                    }
                }
            }
        } catch (_: Throwable) {}

        // Set directly rather than through setConnectionState, which would skip the redraw because
        // the field already starts OFF.
        connectionState = ConnectionState.OFF
        refreshStatusViews()
        // After the OFF start, so a tunnel already up shows as ON.
        lifecycleScope.launch { syncConnectionState() }

        // Стартовый фокус на главном действии.
        toggleButton.requestFocus()
    }

    /**
     * Если сервер ещё не выбран — выбираем первый доступный.
     */
    private fun ensureDefaultServer() {
        // Only an unset or empty selection is filled; an existing choice is kept even if it is no
        // longer in the list.
        if (MmkvManager.getSelectServer().isNullOrEmpty()) {
            lifecycleScope.launch {
                // With an empty server list nothing is selected; startConnection calls this again,
                // so a later attempt can pick up servers loaded since.
                val first = MmkvManager.decodeServerList().firstOrNull()
                if (first != null) {
                    MmkvManager.setSelectServer(first)
                    refreshStatusViews()
                }
            }
        }
    }

    /**
     * Only raises the state to ON; a stopped service leaves whatever state is current.
     */
    private fun syncConnectionState() {
        if (V2RayServiceManager.isRunning()) {
            setConnectionState(ConnectionState.ON)
        }
    }

    /**
     * Сервер сменили снаружи: обновляем карточку и, если туннель поднят, переподключаемся.
     */
    private fun handleServerChangedIntent() {
        if (intent?.getBooleanExtra("server_changed", false) == true) {
            // Removing the flag makes the call from onResume that follows onNewIntent a no-op, so
            // one change reconnects once.
            intent.removeExtra("server_changed")
            refreshStatusViews()
            if (connectionState == ConnectionState.ON) {
                V2RayServiceManager.stopVService(this)
                // connectedSince is not reset on the way to CONNECTING, so after reconnecting the
                // timer keeps counting from the first connect.
                setConnectionState(ConnectionState.CONNECTING)
                lifecycleScope.launch { startConnection() }
            }
        }
    }

    /**
     * Called on every state change, every 2 s while resumed and after server changes, so each
     * branch sets all the views it owns.
     */
    fun refreshStatusViews() {
        val guid = MmkvManager.getSelectServer()
        // A missing selection or config gives null, which the code below turns into the default
        // title and no ping.
        val cfg: ProfileItem? = if (guid != null) MmkvManager.decodeServerConfig(guid) else null

        // Флаг — всё до первой буквы, цифры или пробела в названии сервера.
        val fullRemarks = cfg?.remarks ?: ""
        // If no letter, digit or space occurs, the whole name becomes the flag and the name falls
        // back to the default title.
        var splitIndex = fullRemarks.length
        for (i in fullRemarks.indices) {
            val c = fullRemarks[i]
            if (Character.isLetterOrDigit(c) || c == ' ') {
                splitIndex = i
                break
            }
        }
        
        // Example: remarks "## Berlin 2" split at index 3, giving flag "##" and name "Berlin 2";
        // "Berlin" alone gives an empty, hidden flag.
        val safeFlag = fullRemarks.substring(0, splitIndex).trim()
        val safeName = fullRemarks.removePrefix(safeFlag).trim()

        flagText.text = safeFlag
        flagText.visibility = if (safeFlag.isEmpty()) View.GONE else View.VISIBLE
        serverText.text = safeName.ifEmpty { getString(R.string.server_name_default_title) }
        
        errorBlock.visibility = View.GONE
        serverCard.visibility = View.VISIBLE
        // Before the first probe finishes the ping line stays hidden instead of showing an empty
        // label.
        pingText.visibility = if (pingText.text.isNullOrBlank()) View.GONE else View.VISIBLE

        val host = cfg?.server.orEmpty()
        // A missing or non-numeric port falls back to 443.
        val port = cfg?.serverPort?.toIntOrNull() ?: 443
        if (host.isNotEmpty()) {
            // Cancelling the previous probe keeps an older, slower result from overwriting a newer
            // one on the card.
            pingJob?.cancel()
            pingJob = lifecycleScope.launch { refreshPing(host, port) }
        } else {
            pingText.visibility = View.GONE
        }

        when (connectionState) {
            ConnectionState.OFF -> {
                statusText.text = "НЕ ПОДКЛЮЧЕНО"
                statusText.setTextColor(getColor(R.color.cabinetErrorText))
                hintText.text = "Нажмите OK, чтобы подключиться"
                toggleRing.setBackgroundResource(0)
                toggleRingOuter.setBackgroundResource(R.drawable.ic_tv_toggle_ring_outer_off)
                toggleRingOuter.visibility = View.VISIBLE
                toggleButton.setBackgroundResource(R.drawable.ic_tv_toggle_btn_disconnected)
                toggleIcon.setColorFilter(getColor(R.color.colorWhite))
                serverMeta.text = "выбран автоматически"
                timerText.visibility = View.GONE
                // Zeroing the start time here makes the next ON session count from 00:00:00.
                connectedSince = 0
                handler.removeCallbacks(timerTick)
                timerText.text = "00:00:00"
            }

            ConnectionState.CONNECTING -> {
                statusText.text = "ПОДКЛЮЧАЮСЬ…"
                statusText.setTextColor(getColor(R.color.cabinetTextMuted))
                hintText.text = "Поднимаем туннель · до 15 секунд"
                toggleRing.setBackgroundResource(R.drawable.ic_tv_toggle_ring)
                toggleRingOuter.setBackgroundResource(R.drawable.ic_tv_toggle_ring_outer_connecting)
                toggleRingOuter.visibility = View.VISIBLE
                toggleButton.setBackgroundResource(R.drawable.ic_tv_toggle_btn_connecting)
                toggleIcon.setColorFilter(getColor(R.color.cabinetTextMuted))
                serverMeta.text = "проверяем соединение"
                timerText.visibility = View.GONE
            }

            ConnectionState.ON -> {
                statusText.text = "СОЕДИНЕНИЕ ЗАЩИЩЕНО"
                statusText.setTextColor(getColor(R.color.cabinetSuccessText))
                hintText.text = "Телевизор выходит в интернет через выбранный сервер"
                toggleRing.setBackgroundResource(R.drawable.ic_tv_toggle_ring_connected)
                toggleRingOuter.setBackgroundResource(R.drawable.ic_tv_toggle_ring_outer_connected)
                toggleRingOuter.visibility = View.VISIBLE
                toggleButton.setBackgroundResource(R.drawable.ic_tv_toggle_btn_connected)
                toggleIcon.setColorFilter(getColor(R.color.cabinetSuccessText))
                serverMeta.text = "туннель активен"
                timerText.visibility = View.VISIBLE
                // Kept if already set, so the 2 s refreshes while ON do not restart the timer.
                if (connectedSince == 0L) {
                    connectedSince = System.currentTimeMillis()
                }
                // Removing before posting keeps exactly one tick loop, however often this branch
                // runs.
                handler.removeCallbacks(timerTick)
                handler.post(timerTick)
            }
        }

        // Обновление подсказки «OK» в нижней полоске
        if (toggleButton.hasFocus()) {
            // Changed only while the connect button has focus, so a hint for another focused
            // button is not overwritten.
            okHint.text = when (connectionState) {
                ConnectionState.OFF -> "OK — подключиться"
                ConnectionState.CONNECTING -> "OK — отменить"
                ConnectionState.ON -> "OK — отключиться"
            }
        }
    }

    private suspend fun refreshPing(host: String, port: Int) {
        val ms = measureTcpPingMillis(host = host, port = port)
        pingText.text = if (ms != null) "$ms ${resources.getString(R.string.millisecond)}" else resources.getString(R.string.ping_failed)
        // Shown in both cases: either the time or the failed-ping text.
        pingText.visibility = View.VISIBLE
    }

    /**
     * Runs on the IO dispatcher because both the address lookup and the connect block.
     */
    private suspend fun measureTcpPingMillis(host: String, port: Int): Long? = withContext(Dispatchers.IO) {
        // Any failure, including resolution, a refused connection or no answer within 3 s, becomes
        // null and is shown as a failed ping.
        runCatching {
            // InetSocketAddress resolves the host when it is built, so the measured time includes
            // the DNS lookup as well as the TCP handshake.
            val start = System.currentTimeMillis()
            // use closes the socket whether the connect succeeds or throws.
            Socket().use { it.connect(InetSocketAddress(host, port), 3000) }
            System.currentTimeMillis() - start
        }.getOrNull()
    }

    /**
     * At most one ping probe is tracked; refreshStatusViews replaces it on every call.
     */
    private var pingJob: Job? = null

    /**
     * Does not set CONNECTING itself; ON or OFF comes later from the service broadcast or the
     * consent callback.
     */
    fun startConnection() {
        val guid = MmkvManager.getSelectServer()
        // Without a selected server the normal OFF view is drawn first and then overridden by the
        // error styling and message block.
        if (guid.isNullOrEmpty()) {
            setConnectionState(ConnectionState.OFF)
            statusText.text = "ОШИБКА ПОДКЛЮЧЕНИЯ"
            statusText.setTextColor(getColor(R.color.cabinetErrorBorder))
            hintText.text = ""
            toggleRing.setBackgroundResource(R.drawable.ic_tv_toggle_ring_error)
            toggleRingOuter.visibility = View.INVISIBLE
            toggleButton.setBackgroundResource(R.drawable.ic_tv_toggle_btn_error)
            toggleIcon.setColorFilter(getColor(R.color.cabinetErrorBorder))
            timerText.visibility = View.GONE
            serverCard.visibility = View.GONE
            errorTitle.text = "Серверы ещё не загружены"
            errorText.text =
                "Подождите пару секунд — тянем список из аккаунта, — или откройте «Выбрать сервер»."
            errorBlock.visibility = View.VISIBLE
            // Tries again to pick the first stored server, so the next press can succeed.
            ensureDefaultServer()
            return
        }
        
        // Reached only with a non-empty selection; the service reports the result through
        // actionReceiver.
        V2RayServiceManager.startVService(this)
    }

    fun setConnectionState(state: ConnectionState) {
        // A repeated state returns early, so duplicate broadcasts do not trigger extra redraws or
        // pings.
        if (state == connectionState) return
        connectionState = state
        refreshStatusViews()
    }

    private fun onLogout() {
        // A failing logout is ignored and the login screen opens anyway.
        runCatching { cabinetApi.logout() }
        startActivity(Intent(this, TvLoginActivity::class.java))
        finish()
    }

    /**
     * The picker's result, including an unlink request, returns through selectServerLauncher.
     */
    private fun openServerPicker() {
        selectServerLauncher.launch(Intent(this, com.belvetec.ang.ui.ServerActivity::class.java))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without setIntent, handleServerChangedIntent would read the old intent and miss the new
        // flag.
        setIntent(intent)
        handleServerChangedIntent()
    }

    override fun onResume() {
        super.onResume()
        val filter = android.content.IntentFilter("ru.fastconnect.app.action.activity")
        // From Android 13 the receiver must declare export; RECEIVER_NOT_EXPORTED keeps broadcasts
        // from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(actionReceiver, filter)
        }
        // Starts the 2 s poll; onPause removes it again.
        handler.post(refreshRunnable)
        // Redraws at once instead of waiting for the posted runnable, which also restarts the
        // timer tick when ON.
        refreshStatusViews()
        // Also handles a server_changed flag on the intent that first started the activity.
        handleServerChangedIntent()
    }

    override fun onPause() {
        // unregisterReceiver throws if the receiver is not registered, so the failure is caught
        // and ignored.
        runCatching { unregisterReceiver(actionReceiver) }
        handler.removeCallbacks(refreshRunnable)
        // The timer starts again from onResume's refreshStatusViews while ON.
        handler.removeCallbacks(timerTick)
        super.onPause()
    }
}
