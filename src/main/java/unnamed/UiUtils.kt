package unnamed

import android.content.Context

/** Small view helpers shared by the cabinet screens. */
object UiUtils {
    /** dp to px at the screen's density, truncated: 13 dp at density 2.75 is 35 px. */
    @JvmStatic
    fun dp(value: Int, context: Context): Int = (value * context.resources.displayMetrics.density).toInt()
}
