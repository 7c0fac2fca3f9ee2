/*
 * Measures latency to the host and port on the IO dispatcher, then styles the activity's ping
 * label. For example, 50 ms is good, 120 ms is normal and 300 ms is bad. A result of zero or less
 * shows a failure label in the bad style.
 */
package unnamed

import android.view.View
import com.belvetec.ang.R
import com.belvetec.ang.tv.TvMainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun pingTestCoroutine(activity: TvMainActivity, host: String, port: Int) {
    val ms = withContext(Dispatchers.IO) {
        PingRequest(port, 1, null, host).fetchMeasurement().toLong()
    }
    if (ms > 0L) {
        activity.pingText.setText("${ms} ms")
        val (textColor, bg) = when {
            ms < 80L -> Pair(R.color.tv_ping_good, R.drawable.bg_ping_good)
            ms < 200L -> Pair(R.color.tv_ping_norm, R.drawable.bg_ping_norm)
            else -> Pair(R.color.tv_ping_bad, R.drawable.bg_ping_bad)
        }
        activity.pingText.setTextColor(activity.getColor(textColor))
        activity.pingText.setBackgroundResource(bg)
    } else {
        activity.pingText.setText("× нет")
        activity.pingText.setTextColor(activity.getColor(R.color.tv_ping_bad))
        activity.pingText.setBackgroundResource(R.drawable.bg_ping_bad)
    }
    // The label is made visible in both branches.
    activity.pingText.visibility = View.VISIBLE
}
