// Stands for the panel's remote config (GET https://panel.example/api/config/<domain>), which the app's
// FetchConfigJob reads: "other" (the nodes it knows with their paid and TV flags, the servers marked to
// try last) and "carrier_rules" (server names that do not pass, by SIM operator code). Empty at start;
// a test fills StubState.remoteConfig.
package stubs.server

import java.util.WeakHashMap

private val configsByState = WeakHashMap<StubState, MutableMap<String, Map<String, Any?>>>()

/** The remote config by domain; a reset of the state starts empty again. */
val StubState.remoteConfig: MutableMap<String, Map<String, Any?>>
    get() = synchronized(configsByState) {
        configsByState.getOrPut(this) {
            mutableMapOf("other" to mapOf("nodes" to emptyList<Any>(), "marked_servers" to emptyList<Any>()), "carrier_rules" to emptyMap())
        }
    }

object ConfigDomain : Domain {
    override fun register(r: Router) {
        r.get("/api/config/{domain}", "panel.example") { c ->
            c.state.remoteConfig[c.params.getValue("domain")] ?: throw HttpError(404, "Not Found")
        }
    }
}
