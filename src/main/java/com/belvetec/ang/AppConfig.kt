package com.belvetec.ang

/**
 * Broadcast actions and the message codes passed in their "key" extra: screens send to the VPN
 * service on BROADCAST_ACTION_SERVICE, the service tells its state on BROADCAST_ACTION_ACTIVITY.
 */
object AppConfig {
    const val BROADCAST_ACTION_SERVICE = "ru.fastconnect.app.action.service"
    const val BROADCAST_ACTION_ACTIVITY = "ru.fastconnect.app.action.activity"

    // To the service.
    const val MSG_UNREGISTER_CLIENT = 2
    const val MSG_STATE_RESTART = 5

    // To the screens.
    const val MSG_STATE_RUNNING = 11
    const val MSG_STATE_NOT_RUNNING = 12
    const val MSG_STATE_START_FAILURE = 32
    const val MSG_STATE_STOP_SUCCESS = 41

    const val PREF_SOCKS_PORT = "pref_socks_port"
    const val PREF_DELAY_TEST_URL = "pref_delay_test_url"
    const val PREF_PER_APP_PROXY_SET = "pref_per_app_proxy_set"
    const val PREF_FRAGMENT = "pref_fragment_enabled"
    const val DEFAULT_SOCKS_PORT = 10808
    const val DEFAULT_DELAY_TEST_URL = "https://www.gstatic.com/generate_204"
}
