package com.belvetec.ang.cabinet

import com.google.gson.reflect.TypeToken

/**
 * Values typed Any can still arrive null, because Gson ignores Kotlin nullability.
 */
class `CabinetApi$getContests$2` : TypeToken<List<Map<String, Any>>>()
