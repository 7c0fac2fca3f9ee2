package unnamed

import android.content.Context
import com.belvetec.ang.dto.ProfileItem
import com.belvetec.ang.handler.MmkvManager

object NetUtils {

    /** The profile of the best answering server outside [blacklist] (see NetTuner); null when none. */
    suspend fun pickBestProfileWithDefaults(context: Context, blacklist: Collection<String> = emptySet()): ProfileItem? =
        NetTuner.pickBestProfileWithDefaults(context, MmkvManager.getSelectServer(), blacklist)
            ?.let { MmkvManager.decodeServerConfig(it.guid) }
}
