package unnamed

import com.belvetec.ang.cabinet.LoginActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * One status request of a deep-link login (kind 1), run by LoginFlowJob on the IO dispatcher: the
 * session once Telegram's bot approved [token], null while it waits; 410 (expired) and other
 * errors are thrown as ApiException. [completion] is the unused continuation slot of the call form.
 */
class AuthStatusRequest(
    private val activity: LoginActivity,
    private val token: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        require(kind == 1) { "unknown auth status request $kind" }
        return activity.api.pollDeepLink(token)
    }
}
