package unnamed

import com.belvetec.ang.cabinet.CabinetApi

/**
 * Stores a login answer whose key type is not known, as the deep-link poll hands it to LoginFlowJob
 * (a Map<*, *>); the answer is the same JSON object as the one CabinetApi reads.
 */
@Suppress("UNCHECKED_CAST")
fun CabinetApi.handleAuthResponse(data: Map<*, *>) = handleAuthResponse(data as Map<String, Any?>)
