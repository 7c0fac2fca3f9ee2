/*
 * Shows a searchable list of the apps that use the network, each with a toggle that marks the app
 * as excluded from the VPN, and keeps each row's flag in step with the excludedApps set. loadApps
 * fills `all` on the IO dispatcher, sorts excluded rows first and then by name, and hands the list
 * to the adapter. Search, bulk exclude and reset each re-sort or refilter `all`, call submit again
 * and then refresh the count. Removing a package from the set writes the whole set under
 * "pref_per_app_proxy_set" and requests a service restart; adding goes through PerAppProxySet.add.
 */
package com.belvetec.ang.cabinet

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvetec.ang.R
import com.belvetec.ang.handler.MmkvManager
import com.belvetec.ang.handler.SettingsChangeManager
import com.belvetec.ang.util.AppManagerUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.PerAppProxyDefaults
import unnamed.PerAppProxySet

/**
 * Per-app routing screen.
 * Each row has an FcToggle: ON = app excluded from the VPN.
 * Changes are stored in MMKV and restart the service.
 */
class FastConnectPerAppActivity : FontScaleBaseActivity() {

    /**
     * The same row object sits in both `all` and the adapter's items, so flipping excluded in
     * place shows up the next time that row is bound.
     */
    private data class AppRow(
        val pkg: String,
        val name: String,
        val icon: Drawable?,
        var excluded: Boolean
    )

    private val excludedApps = PerAppProxySet()
    /**
     * Stays empty until loadApps finishes; excludeAllRussian reads that emptiness as "still
     * loading".
     */
    private val all = mutableListOf<AppRow>()
    /**
     * Nullable because it is only created in onCreate; every use goes through ?. for that reason.
     */
    private var adapter: Adapter? = null

    private fun col(id: Int): Int = getColor(id)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paint the system bars with the screen background; failures are ignored.
        @Suppress("DEPRECATION")
        try {
            window.statusBarColor = col(R.color.fc_bg)
            window.navigationBarColor = col(R.color.fc_bg)
        } catch (_: Throwable) {}
        setContentView(R.layout.activity_fc_per_app)

        findViewById<View>(R.id.fc_pa_back).setOnClickListener { finish() }

        val rv = findViewById<RecyclerView>(R.id.fc_pa_list)
        rv.layoutManager = LinearLayoutManager(this)
        adapter = Adapter()
        rv.adapter = adapter

        findViewById<View>(R.id.fc_pa_exclude_all).setOnClickListener { excludeAllRussian() }
        // The reset button is looked up with ?. so that a layout without it still works;
        // updateCount does the same.
        findViewById<View>(R.id.fc_pa_reset)?.setOnClickListener { resetAll() }

        findViewById<EditText>(R.id.fc_pa_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each change filters the full list again rather than the current result, so
                // shortening the query widens the list.
                applyFilter(s?.toString().orEmpty())
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        // Runs last so the adapter is already attached when the loaded list is submitted.
        loadApps()
    }

    /**
     * Excludes every app in the list that is not excluded yet and matches
     * [PerAppProxyDefaults]: apps under the system prefixes are skipped, then known apps,
     * "ru." packages and keyword matches are excluded. Never un-excludes anything.
     */
    private fun excludeAllRussian() {
        if (all.isEmpty()) {
            Toast.makeText(this, "Подожди — список приложений ещё грузится", Toast.LENGTH_SHORT).show()
            return
        }
        var added = 0
        for (row in all) {
            // Already-excluded rows are skipped, so `added` counts only new exclusions.
            if (row.excluded) continue
            val pkg = row.pkg
            if (pkg.isBlank() || pkg == "ru.fastconnect.app") continue
            val lower = pkg.lowercase()
            // The system-prefix check comes before the known-app check, so a known app whose
            // package starts with a system prefix stays routed.
            if (PerAppProxyDefaults.systemPrefixes.any { lower.startsWith(it) }) continue
            val isKnown = pkg in PerAppProxyDefaults.getRussianApps()
            val looksRu = lower.startsWith("ru.")
            // Keywords match anywhere in the lowercased package, while "ru." must be at the start.
            val looksFintech = PerAppProxyDefaults.fintechKeywords.any { lower.contains(it) }
            if (isKnown || looksRu || looksFintech) {
                excludedApps.add(pkg)
                row.excluded = true
                added++
            }
        }
        // Descending on a Boolean puts true first, so newly excluded rows move to the top.
        all.sortWith(compareByDescending<AppRow> { it.excluded }.thenBy { it.name.lowercase() })
        // Refilters with the current search text so the visible list keeps the user's query.
        applyFilter(findViewById<EditText>(R.id.fc_pa_search).text?.toString().orEmpty())
        updateCount()
        Toast.makeText(
            this,
            if (added > 0) "Исключено $added приложений" else "Все российские уже были исключены",
            Toast.LENGTH_LONG
        ).show()
    }

    private fun loadApps() {
        val spinner = findViewById<ProgressBar>(R.id.fc_pa_loading)
        spinner.visibility = View.VISIBLE
        lifecycleScope.launch {
            // Load the network app list off the main thread.
            val apps = withContext(Dispatchers.IO) {
                AppManagerUtil.loadNetworkAppList(this@FastConnectPerAppActivity)
            }
            // Cleared before refilling so that a repeated load cannot duplicate rows.
            all.clear()
            for (app in apps) {
                // The starting state of each row comes from membership in the stored set.
                all += AppRow(
                    pkg = app.packageName,
                    name = app.appName.toString(),
                    icon = app.appIcon,
                    excluded = app.packageName in excludedApps.set
                )
            }
            // Names are compared in lowercase, so an excluded "Bank" comes first, then "alpha"
            // before "Chat".
            all.sortWith(compareByDescending<AppRow> { it.excluded }.thenBy { it.name.lowercase() })
            spinner.visibility = View.GONE
            // The adapter copies the rows into its own list, so later sorts of `all` do not change
            // the screen until submit is called again.
            adapter?.submit(all)
            updateCount()
        }
    }

    private fun applyFilter(query: String) {
        val q = query.trim().lowercase()
        // Whitespace trims to empty, which returns `all` itself and shows every row.
        val filtered = if (q.isEmpty()) all else all.filter {
            it.name.lowercase().contains(q) || it.pkg.lowercase().contains(q)
        }
        adapter?.submit(filtered)
    }

    private fun resetAll() {
        // A copy is iterated because entries are removed from the set inside the loop. Nothing is
        // done, and no toast is shown, when no app is excluded.
        val hadAny = excludedApps.set.toList().isNotEmpty()
        if (!hadAny) return
        // Each successful removal writes the full set and requests a restart, so five excluded
        // packages give five writes and five restart requests.
        for (pkg in excludedApps.set.toList()) {
            if (excludedApps.set.remove(pkg)) {
                MmkvManager.encodeSettings("pref_per_app_proxy_set", excludedApps.set)
                SettingsChangeManager.makeRestartService()
            }
        }
        // Row flags are cleared only after the set is emptied, so rows and set agree again.
        for (row in all) row.excluded = false
        all.sortWith(compareByDescending<AppRow> { it.excluded }.thenBy { it.name.lowercase() })
        applyFilter(findViewById<EditText>(R.id.fc_pa_search).text?.toString().orEmpty())
        updateCount()
        Toast.makeText(this, "Все приложения снова через VPN", Toast.LENGTH_SHORT).show()
    }

    private fun updateCount() {
        // The count comes from the set, not from the rows, while the total is all.size whatever
        // filter is active, for example "ВЫБРАНО 3 ИЗ 40".
        val count = excludedApps.set.toList().size
        findViewById<TextView>(R.id.fc_pa_count).text =
            if (count == 0) "НИ ОДНО НЕ ИСКЛЮЧЕНО"
            else "ВЫБРАНО $count ИЗ ${all.size}"
        // Hide the reset button while nothing is excluded.
        findViewById<TextView>(R.id.fc_pa_reset)?.visibility =
            if (count == 0) View.GONE else View.VISIBLE
    }

    // ---- Adapter ----

    private inner class Adapter : RecyclerView.Adapter<VH>() {
        private val items = mutableListOf<AppRow>()
        fun submit(newItems: List<AppRow>) {
            // notifyDataSetChanged rebinds every visible row, which also re-attaches each toggle
            // listener.
            items.clear(); items += newItems; notifyDataSetChanged()
        }
        override fun getItemCount() = items.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_fc_per_app_row, parent, false)
            return VH(view)
        }
        override fun onBindViewHolder(holder: VH, position: Int) = holder.bind(items[position])
    }

    private inner class VH(v: View) : RecyclerView.ViewHolder(v) {
        // Toggle ON = app excluded from the VPN.
        fun bind(row: AppRow) {
            itemView.findViewById<ImageView>(R.id.fc_pa_icon).setImageDrawable(row.icon)
            itemView.findViewById<TextView>(R.id.fc_pa_name).text = row.name
            itemView.findViewById<TextView>(R.id.fc_pa_pkg).text = row.pkg
            val toggle = itemView.findViewById<FcToggle>(R.id.fc_pa_toggle)
            // The listener is removed first, so restoring this row's state cannot reach a listener
            // left over from the row the holder showed before.
            toggle.setOnCheckedChangeListener(null)
            toggle.setCheckedSilently(row.excluded)
            toggle.setOnCheckedChangeListener { on ->
                if (on) {
                    excludedApps.add(row.pkg)
                } else {
                    // Settings are written and a restart is requested only when the package was
                    // actually in the set.
                    if (excludedApps.set.remove(row.pkg)) {
                        MmkvManager.encodeSettings("pref_per_app_proxy_set", excludedApps.set)
                        SettingsChangeManager.makeRestartService()
                    }
                }
                // The set is updated before the row flag because updateCount reads the set.
                row.excluded = on
                updateCount()
            }
            // A tap anywhere on the row flips the toggle, so the toggle's listener is the single
            // path for changes.
            itemView.setOnClickListener { toggle.isChecked = !toggle.isChecked }
        }
    }

    /**
     * Each function takes the activity explicitly so that static callers can reach its private
     * methods.
     */
    companion object {
        // The screen's clicks as the unnamed listeners (FastConnectPerAppClickListener,
        // FcToggleClickListener) call them.
        @JvmStatic fun onBackClick(activity: FastConnectPerAppActivity, view: View?) = activity.finish()

        @JvmStatic fun onExcludeClick(activity: FastConnectPerAppActivity, view: View?) = activity.excludeAllRussian()

        @JvmStatic fun onResetClick(activity: FastConnectPerAppActivity, view: View?) = activity.resetAll()

        /** A row's click flips its toggle, which runs the toggle's listener. */
        @JvmStatic fun onToggleClick(toggle: FcToggle, view: View?) {
            toggle.isChecked = !toggle.isChecked
        }
    }
}
