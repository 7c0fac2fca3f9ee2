package com.belvetec.ang.cabinet

/** The actions of the servers screen's loading (`refresh`): load again, or draw what was loaded. */
object `AdminServersActivity$load$1` {
    @JvmStatic
    fun reloadServers(activity: AdminServersActivity): Any {
        activity.refresh()
        return Unit
    }

    @JvmStatic
    fun showServers(activity: AdminServersActivity): Any {
        activity.render()
        return Unit
    }
}
