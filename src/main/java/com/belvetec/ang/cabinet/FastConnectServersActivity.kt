package com.belvetec.ang.cabinet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvetec.ang.AppConfig
import com.belvetec.ang.R
import com.belvetec.ang.handler.MmkvManager
import com.belvetec.ang.util.MessageUtil
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import unnamed.ItemCallback
import unnamed.NavigationClickListener

/**
 * Вкладка «Серверы»: сохранённые серверы с пингом, сортировка по пингу или по имени, выбор
 * сервера (работающий туннель перезапускается на нём), «лучший сервер» и обновление списка из
 * кабинета (при открытии — тихое).
 */
class FastConnectServersActivity : FontScaleBaseActivity() {

    /** A row of the list: a stored server. */
    data class ServerItem(val guid: String, val name: String, val selected: Boolean, val address: String, val port: Int)

    /** A row's view: name, ping and a mark on the selected server; a tap hands the server to [callback]. */
    class ServerVH(view: View, private val callback: ItemCallback) : RecyclerView.ViewHolder(view) {
        private val name: TextView = view.findViewById(R.id.fcServerName)
        private val ping: TextView = view.findViewById(R.id.fcServerPing)
        private val mark: View = view.findViewById(R.id.fcServerSelected)

        fun bind(item: ServerItem, ms: Int?) {
            name.text = item.name
            mark.visibility = if (item.selected) View.VISIBLE else View.INVISIBLE
            ping.text = when {
                ms == null -> "…"
                ms < 0 -> "нет ответа"
                else -> "$ms мс"
            }
            val color = when {
                ms == null -> R.color.fc_text_mute
                ms < 0 || ms >= 200 -> R.color.fc_danger
                ms < 80 -> R.color.fc_success
                else -> R.color.fc_warning
            }
            ping.setTextColor(itemView.context.getColor(color))
            itemView.setOnClickListener { onItemClick(callback, item, it) }
        }

        companion object {
            @JvmStatic
            fun onItemClick(callback: ItemCallback, item: ServerItem, view: View) {
                callback.onItemClick(item)
            }
        }
    }

    /** Subid of the servers imported from the cabinet's subscription content and its saved copy. */
    val RESTORE_SUBID = "fc_restore"

    /** Subid of the built-in emergency servers. */
    val EMERGENCY_SUBID = "fc_emergency"

    /** Ping per server guid in ms: negative = no answer, absent = not measured. */
    val pings = mutableMapOf<String, Int>()

    /** The servers as listed, in the chosen order. */
    var all: List<ServerItem> = emptyList()
        private set

    var refreshing = false

    private var byName = false
    private lateinit var refreshIcon: ImageView

    // Picking a server selects it (the failover keeps to a server picked by hand) and asks a
    // running tunnel to restart on it.
    private val pick = ItemCallback { item ->
        MmkvManager.setSelectServer(item.guid)
        MmkvManager.settingsStorage().encode("manual_server_guid", item.guid)
        MessageUtil.sendMsg2Service(this, AppConfig.MSG_STATE_RESTART, "")
        finish()
    }

    private val adapter = object : RecyclerView.Adapter<ServerVH>() {
        override fun getItemCount() = all.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ServerVH(LayoutInflater.from(parent.context).inflate(R.layout.item_fc_server, parent, false), pick)

        override fun onBindViewHolder(holder: ServerVH, position: Int) {
            val item = all[position]
            holder.bind(item, pings[item.guid])
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fc_servers)
        ScreenChrome.setup(this)
        ScreenChrome.selectTab(this, "servers")

        val list = findViewById<RecyclerView>(R.id.fcServersList)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        refreshIcon = findViewById(R.id.fcServersRefreshIcon)
        findViewById<View>(R.id.fcServersRefresh).setOnClickListener { refresh(silent = false) }
        findViewById<View>(R.id.fcServersBest).setOnClickListener { lifecycleScope.launch { selectBestServer() } }
        findViewById<View>(R.id.fcServersPing).setOnClickListener { onMeasureRequested(this) }
        val sort = findViewById<TextView>(R.id.fcServersSort)
        sort.setOnClickListener {
            byName = !byName
            sort.text = if (byName) "По имени" else "По пингу"
            loadServers()
        }
        findViewById<View>(R.id.fcServersRenew).setOnClickListener(NavigationClickListener(false, this, "plans"))

        loadServers()
        lifecycleScope.launch {
            val (expired, trial) = withContext(Dispatchers.IO) { readSubscriptionState(this@FastConnectServersActivity) }
            val badge = findViewById<TextView>(R.id.fcServersSubState)
            badge.text = if (expired) "Подписка закончилась" else "Пробный период"
            badge.visibility = if (expired || trial) View.VISIBLE else View.GONE
        }
        refresh(silent = true)
    }

    // Back from the limited-network screen with nothing listed: try again.
    override fun onRestart() {
        super.onRestart()
        if (all.isEmpty()) refresh(silent = true)
    }

    /** Refreshes the list from the cabinet, the icon spinning meanwhile; the pings are measured after. */
    private fun refresh(silent: Boolean) {
        if (refreshing) return
        refreshing = true
        refreshIcon.startAnimation(RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 900
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
        })
        val before = all.map { it.name }.toSortedSet()
        lifecycleScope.launch { refreshFromCabinet(this@FastConnectServersActivity, refreshIcon, silent, { measurePings() }, before) }
    }

    /** Reads the stored servers into [all], sorted: the selected first, then by ping or by name. */
    fun loadServers() {
        val selected = MmkvManager.getSelectServer()
        val order = if (byName) ThenByNameComparator(SortByPingsNegativeLast(SelectedFirstComparator(), this))
            else SortByPingsName(SortByPingsMissingLast(SelectedDescendingComparator(), this))
        all = MmkvManager.decodeAllServerList().mapNotNull { guid ->
            MmkvManager.decodeServerConfig(guid)?.let {
                ServerItem(guid, it.remarks.orEmpty(), guid == selected, it.server.orEmpty(), it.serverPort?.toIntOrNull() ?: 443)
            }
        }.sortedWith(order)
        adapter.notifyDataSetChanged()
        findViewById<View>(R.id.fcServersEmpty).visibility = if (all.isEmpty()) View.VISIBLE else View.GONE
    }

    /** The subscription has ended: its note with the way to the plans shows over the list. */
    fun routePlaceholder() {
        findViewById<View>(R.id.fcServersPlaceholder).visibility = View.VISIBLE
    }

    /**
     * The list from the subscription URL (blocking); when that fails and nothing is stored, the
     * built-in emergency servers of a signed-in user.
     */
    fun refreshServersList() {
        if (refreshFromSubscription(Ref.BooleanRef())) return
        if (MmkvManager.decodeAllServerList().isEmpty() && CabinetApi(applicationContext).isLoggedIn()) importEmergencyConfig()
    }

    /** Connect time to [host]:[port] in ms, -1 when it does not answer within 3 s (blocking). */
    fun pingTcp(host: String, port: Int): Int {
        val started = System.nanoTime()
        return try {
            Socket().use { it.connect(InetSocketAddress(host, port), 3000) }
            ((System.nanoTime() - started) / 1_000_000).toInt()
        } catch (e: Exception) {
            -1
        }
    }

    private fun measurePings() {
        val snapshot = all
        lifecycleScope.launch {
            val results = withContext(Dispatchers.IO) { pingAllServers(snapshot) }
            results.forEach { (guid, ms) -> pings[guid] = ms }
            loadServers()
        }
    }

    companion object {
        @JvmStatic
        fun onMeasureRequested(activity: FastConnectServersActivity): Any {
            activity.measurePings()
            return Unit
        }
    }
}
