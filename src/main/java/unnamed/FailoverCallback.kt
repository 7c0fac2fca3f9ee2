package unnamed

import android.content.Context

/**
 * What failover hands the tunnel's restart as: restart on the now selected server and tell the
 * user the text (e.g. "Переключаемся на X…").
 */
typealias FailoverCallback = (Context?, String) -> Unit
