package unnamed

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat

/**
 * Loads a font resource (res/font). A font that the platform cannot load gives the default
 * typeface, so the text still shows.
 */
object FontLoader {
    @JvmStatic
    fun load(fontRes: Int, context: Context): Typeface = ResourcesCompat.getFont(context, fontRes) ?: Typeface.DEFAULT
}
