package com.belvetec.ang.handler

import com.belvetec.ang.dto.ProfileItem
import com.belvetec.ang.dto.SubscriptionCache
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV

/**
 * The app's stored state in MMKV: the selected server, the ordered server list with one profile
 * per guid, the subscriptions, and the settings.
 */
object MmkvManager {
    private const val ID_MAIN = "fc_main"
    private const val ID_PROFILES = "fc_profiles"
    private const val ID_SETTINGS = "fc_settings"
    private const val KEY_SELECTED_SERVER = "selected_server"
    private const val KEY_SERVER_LIST = "server_list"
    private const val KEY_SUBSCRIPTIONS = "subscriptions"

    private val gson = Gson()

    private fun mainStore() = MMKV.mmkvWithID(ID_MAIN, MMKV.MULTI_PROCESS_MODE)
    private fun profileStore() = MMKV.mmkvWithID(ID_PROFILES, MMKV.MULTI_PROCESS_MODE)
    private fun settingsStore() = MMKV.mmkvWithID(ID_SETTINGS, MMKV.MULTI_PROCESS_MODE)

    /** Guid of the selected server, null when none is selected. */
    var selectServer: String?
        @JvmName("selectServerGet") get() = getSelectServer()
        @JvmName("selectServerSet") set(value) = setSelectServer(value)

    fun getSelectServer(): String? = mainStore().decodeString(KEY_SELECTED_SERVER)?.takeIf { it.isNotEmpty() }

    fun setSelectServer(guid: String?) {
        mainStore().encode(KEY_SELECTED_SERVER, guid)
    }

    // ── servers ──

    fun decodeServerConfig(guid: String): ProfileItem? =
        profileStore().decodeString(guid)?.let { runCatching { gson.fromJson(it, ProfileItem::class.java) }.getOrNull() }

    /** Stores the profile under [guid] and appends a new guid to the server list. */
    fun encodeServerConfig(guid: String, profile: ProfileItem) {
        profileStore().encode(guid, gson.toJson(profile))
        val list = decodeAllServerList()
        if (guid !in list) encodeList(KEY_SERVER_LIST, list + guid)
    }

    fun decodeAllServerList(): MutableList<String> = decodeList(KEY_SERVER_LIST)

    /** Reorders the server list: the servers of [guids] first, in that order, the others after them. */
    fun encodeServerList(guids: List<String>) {
        val all = decodeAllServerList()
        encodeList(KEY_SERVER_LIST, guids.filter { it in all } + all.filter { it !in guids })
    }

    /** All servers, in list order. */
    fun decodeServerList(): MutableList<String> = decodeAllServerList()

    /** The servers of one subscription; "" gives those imported without one. */
    fun decodeServerList(subid: String): MutableList<String> =
        decodeAllServerList().filterTo(mutableListOf()) { decodeServerConfig(it)?.subscriptionId == subid }

    /** Removing the selected server clears the selection. */
    fun removeServer(guid: String) {
        if (getSelectServer() == guid) setSelectServer(null)
        encodeList(KEY_SERVER_LIST, decodeAllServerList() - guid)
        profileStore().removeValueForKey(guid)
    }

    fun removeServerViaSubid(subid: String) {
        decodeServerList(subid).forEach { removeServer(it) }
    }

    /**
     * A placeholder is what a panel hands out instead of a node (e.g. for an expired key): a
     * profile with no host, the unspecified address 0.0.0.0 or ::, or no valid port.
     */
    private fun isPlaceholder(profile: ProfileItem?): Boolean {
        if (profile == null) return true
        val host = profile.server?.trim()?.removeSurrounding("[", "]")
        val port = profile.serverPort?.toIntOrNull()
        return host.isNullOrEmpty() || host == "0.0.0.0" || host == "::" || port == null || port !in 1..65535
    }

    /** True when there are servers and every one is a placeholder. */
    fun isAllServersPlaceholder(): Boolean {
        val all = decodeAllServerList()
        return all.isNotEmpty() && all.all { isPlaceholder(decodeServerConfig(it)) }
    }

    fun removePlaceholderServers() {
        decodeAllServerList().filter { isPlaceholder(decodeServerConfig(it)) }.forEach { removeServer(it) }
    }

    // ── subscriptions ──

    fun decodeSubscriptions(): List<SubscriptionCache> =
        mainStore().decodeString(KEY_SUBSCRIPTIONS)?.let {
            runCatching { gson.fromJson<List<SubscriptionCache>>(it, object : TypeToken<List<SubscriptionCache>>() {}.type) }.getOrNull()
        } ?: emptyList()

    /** Adds the subscription, or replaces the one with the same guid. */
    fun encodeSubscription(subscription: SubscriptionCache) {
        val list = decodeSubscriptions().filter { it.guid != subscription.guid } + subscription
        mainStore().encode(KEY_SUBSCRIPTIONS, gson.toJson(list))
    }

    /** Removes the subscription and its servers. */
    fun removeSubscription(guid: String) {
        mainStore().encode(KEY_SUBSCRIPTIONS, gson.toJson(decodeSubscriptions().filter { it.guid != guid }))
        removeServerViaSubid(guid)
    }

    // ── settings ──

    fun encodeSettings(key: String, value: Boolean) {
        settingsStore().encode(key, value)
    }

    fun encodeSettings(key: String, value: Long) {
        settingsStore().encode(key, value)
    }

    fun encodeSettings(key: String, value: Set<String>?) {
        settingsStore().encode(key, value)
    }

    fun decodeSettingsBool(key: String): Boolean = settingsStore().decodeBool(key, false)

    /** The settings store itself, for readers with defaults of their own (e.g. switches that are on until turned off). */
    fun settingsStorage(): MMKV = settingsStore()

    fun decodeSettingsLong(key: String, defaultValue: Long): Long = settingsStore().decodeLong(key, defaultValue)

    fun decodeSettingsString(key: String): String? = settingsStore().decodeString(key)

    fun decodeSettingsStringSet(key: String): MutableSet<String>? = settingsStore().decodeStringSet(key)

    private fun decodeList(key: String): MutableList<String> =
        mainStore().decodeString(key)?.let {
            runCatching { gson.fromJson<MutableList<String>>(it, object : TypeToken<MutableList<String>>() {}.type) }.getOrNull()
        } ?: mutableListOf()

    private fun encodeList(key: String, list: List<String>) {
        mainStore().encode(key, gson.toJson(list))
    }
}
