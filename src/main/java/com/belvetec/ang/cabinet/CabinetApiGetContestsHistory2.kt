package com.belvetec.ang.cabinet

import com.google.gson.reflect.TypeToken

/**
 * Without the subclass, the generic type would be erased and unavailable to Gson.
 */
class `CabinetApi$getContestsHistory$2` : TypeToken<List<Map<String, Any>>>()
