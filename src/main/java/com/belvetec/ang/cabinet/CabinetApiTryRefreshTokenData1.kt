package com.belvetec.ang.cabinet

import com.google.gson.reflect.TypeToken

/**
 * Refresh data numbers, such as expiry seconds, decode as Double values.
 */
class `CabinetApi$tryRefreshToken$1$data$1` : TypeToken<Map<String, Any?>>()
