package unnamed

import android.view.View
import android.view.ViewGroup
import androidx.core.view.descendants

// Yields the view itself and then every view below it
internal fun selfAndDescendants(view: View): Sequence<View> = sequence {
    // The root comes first, even when it is not a ViewGroup.
    yield(view)
    if (view is ViewGroup) {
        yieldAll(view.descendants)
    }
}
