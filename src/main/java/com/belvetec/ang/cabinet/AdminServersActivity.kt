/*
 * Shows the admin server screen: a switch per sale server, and the node panel's status and nodes
 * with per-node actions. refresh() loads the servers first, which is required, then the panel
 * status and the node list, which are optional. It then calls render() through showServers. Server
 * maps are kept as mutable copies, so toggle() can write the server's new is_available value into
 * them and redraw without a reload. Node actions and "restart all" go through a confirmation
 * dialog. They then show the panel's answer in showResult. Closing that dialog reloads the screen.
 */
package com.belvetec.ang.cabinet

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.lifecycleScope
import com.belvetec.ang.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AdminDialogClickListener
import unnamed.DialogCancelListener
import unnamed.UiComponents

/** Админка → серверы (включить/выключить для продажи) и ноды панели (команды, перезапуск всех). */
class AdminServersActivity : FontScaleBaseActivity() {

    val api by lazy { CabinetApi(this) }
    private lateinit var root: LinearLayout
    /**
     * Mutable copies of the loaded maps, so toggle() can update is_available in place.
     */
    internal var servers: List<MutableMap<String, Any?>> = emptyList()
    /**
     * The nodes are also read by confirmNodeAction to find a node's name for the dialog title.
     */
    internal var nodes: List<Map<String, Any?>> = emptyList()
    internal var panel: Map<String, Any?> = emptyMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        root = simpleScreen("Серверы")
        if (adminOnly(api)) refresh()
    }

    fun refresh() {
        root.removeAllViews()
        UiComponents.addProgressIndicator(this, root)
        lifecycleScope.launch {
            try {
                @Suppress("UNCHECKED_CAST")
                servers = withContext(Dispatchers.IO) { api.getAdminServers() }
                    .let { (it["items"] ?: it["servers"]) as? List<Map<String, Any?>> }.orEmpty().map { it.toMutableMap() }
                // The node panel may be down or not set up; the servers show without it.
                panel = withContext(Dispatchers.IO) { runCatching { api.getRemnawaveStatus() }.getOrDefault(emptyMap()) }
                @Suppress("UNCHECKED_CAST")
                nodes = withContext(Dispatchers.IO) { runCatching { api.getRemnawaveOverview() }.getOrNull() }
                    ?.let { (it["nodes"] ?: it["items"]) as? List<Map<String, Any?>> }.orEmpty()
                showServers(this@AdminServersActivity)
            } catch (e: Exception) {
                root.removeAllViews()
                UiComponents.addErrorText(this@AdminServersActivity, root, "Ошибка: ${e.message}")
                // The retry row calls refresh() again through reloadServers.
                UiComponents.addClickableRow(this@AdminServersActivity, root, null, "Повторить", "") {
                    reloadServers(this@AdminServersActivity)
                }
            }
        }
    }

    /** Draws the loaded servers and nodes. */
    internal fun render() {
        root.removeAllViews()
        UiComponents.addSectionHeader(this, root, "СЕРВЕРЫ")
        if (servers.isEmpty()) UiComponents.addEmptyState(this, root, "Серверов нет")
        for (s in servers) {
            // Servers without a numeric id get no switch, since toggle() needs the id.
            val id = (s["id"] as? Number)?.toInt() ?: continue
            root.addView(SwitchCompat(this).apply {
                // The name falls back from display_name to name to "#id". For example, name "NL-1"
                // with 7.0 current users gives "NL-1 · 7 польз.".
                text = "${s["display_name"] ?: s["name"] ?: "#$id"} · ${(s["current_users"] as? Number)?.toInt() ?: 0} польз."
                setTextColor(getColor(R.color.fc_text))
                isChecked = s["is_available"] == true
                // Tapping flips the switch at once. toggle() then redraws from the map, so a
                // failed call shows the old state again.
                setOnCheckedChangeListener { _, _ -> toggle(s, id) }
            })
        }
        UiComponents.addSectionHeader(this, root, "НОДЫ")
        // The panel line shows only when the status call returned something. nodes_total falls
        // back to the number of loaded nodes. For example, connected with nodes_online 3 and four
        // nodes gives "Панель на связи · онлайн 3 из 4".
        if (panel.isNotEmpty()) addLine(this, root, if (panel["connected"] == true) "Панель на связи · онлайн ${
            (panel["nodes_online"] as? Number)?.toInt() ?: 0} из ${(panel["nodes_total"] as? Number)?.toInt() ?: nodes.size}"
            else "Панель не отвечает", 12f, R.color.fc_text_mute)
        if (nodes.isEmpty()) UiComponents.addEmptyState(this, root, "Нод нет")
        for (n in nodes) {
            // A node without a uuid cannot be addressed, so it is skipped.
            val uuid = n["uuid"] as? String ?: continue
            val name = n["name"] as? String ?: uuid
            val disabled = n["is_disabled"] == true
            // Disabled beats connected, so a disabled node shows the pause icon even when it is
            // online.
            val emoji = if (disabled) "⏸" else if (n["is_connected"] == true) "🟢" else "🔴"
            UiComponents.addClickableRow(this, root, emoji, name,
                "${n["address"] ?: ""} · онлайн: ${(n["users_online"] as? Number)?.toInt() ?: 0}") {
                // The second option depends on the node's state: "enable" for a disabled node,
                // "disable" otherwise.
                val actions = listOf("restart" to "Перезапустить", if (disabled) "enable" to "Включить" else "disable" to "Выключить")
                // The sheet's index i maps back into actions to get the action key that is sent.
                UiComponents.showOptionsSheet(this, name, actions.map { it.second }) { i -> confirmNodeAction(this, uuid, actions[i].first, root) }
            }
        }
        addButton(this, root, "Перезапустить все ноды") {
            AlertDialog.Builder(this).setTitle("Перезапустить все ноды?")
                .setMessage("Пользователи на время перезапуска потеряют связь.")
                .setPositiveButton("Перезапустить", AdminDialogClickListener(this, 0))
                .setNegativeButton("Отмена", null)
                .show()
        }
    }

    private fun toggle(server: MutableMap<String, Any?>, id: Int) {
        lifecycleScope.launch {
            val result = runCatching { withContext(Dispatchers.IO) { api.toggleAdminServer(id) } }
            // Writes is_available only when the response carries it, and a failure leaves the map
            // unchanged.
            result.getOrNull()?.get("is_available")?.let { server["is_available"] = it }
            if (result.isFailure) Toast.makeText(this@AdminServersActivity, "Не удалось: ${result.exceptionOrNull()?.message}", Toast.LENGTH_SHORT).show()
            // Redraws in every case, so the switch always reflects the map.
            showServers(this@AdminServersActivity)
        }
    }

    /** The panel's answer; closing it reloads the list. */
    private fun showResult(result: Result<Map<String, Any?>>) {
        // The server's "message" is preferred. Otherwise the text is "Готово" on success, or the
        // failure's exception message.
        AlertDialog.Builder(this)
            .setMessage(result.getOrNull()?.get("message") as? String ?: if (result.isSuccess) "Готово" else "Не удалось: ${result.exceptionOrNull()?.message}")
            .setPositiveButton("OK", AdminDialogClickListener(this, 1))
            .setOnCancelListener(DialogCancelListener(0, this))
            .show()
    }

    companion object {
        /**
         * Dialog title verbs by action key, and an unknown key is shown raw.
         */
        private val ACTION = mapOf("restart" to "Перезапустить", "enable" to "Включить", "disable" to "Выключить")

        /** Loads the servers again (the retry row after a failed load). */
        @JvmStatic
        fun reloadServers(activity: AdminServersActivity): Any {
            activity.refresh()
            return Unit
        }

        /** Draws what was loaded. */
        @JvmStatic
        fun showServers(activity: AdminServersActivity): Any {
            activity.render()
            return Unit
        }

        /** Asks before sending [action] to node [uuid]. */
        @JvmStatic
        fun confirmNodeAction(activity: AdminServersActivity, uuid: String, action: String, view: View) {
            // The node is looked up in the last loaded list, and the title falls back to the uuid
            // when the node has no name.
            val name = activity.nodes.find { it["uuid"] == uuid }?.get("name") ?: uuid
            AlertDialog.Builder(activity).setTitle("${ACTION[action] ?: action} $name?")
                .setPositiveButton("Да") { d, w -> onNodeActionConfirmed(activity, uuid, action, d, w) }
                .setNegativeButton("Отмена", null)
                .show()
        }

        @JvmStatic
        fun onNodeActionConfirmed(activity: AdminServersActivity, uuid: String, action: String, dialog: DialogInterface, which: Int) {
            // The request runs off the main thread. Its exception is caught into the Result, so
            // showResult reports it instead of the coroutine failing.
            activity.lifecycleScope.launch {
                activity.showResult(runCatching { withContext(Dispatchers.IO) { activity.api.nodeAction(uuid, action) } })
            }
        }

        @JvmStatic
        fun onRestartAllConfirmed(activity: AdminServersActivity, dialog: DialogInterface, which: Int) {
            activity.lifecycleScope.launch {
                activity.showResult(runCatching { withContext(Dispatchers.IO) { activity.api.restartAllNodes() } })
            }
        }

        @JvmStatic
        fun onDialogReload(activity: AdminServersActivity, dialog: DialogInterface, which: Int) {
            activity.refresh()
        }

        @JvmStatic
        fun onDialogCancelReload(activity: AdminServersActivity, dialog: DialogInterface) {
            activity.refresh()
        }
    }
}
