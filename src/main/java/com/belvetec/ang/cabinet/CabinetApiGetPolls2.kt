package com.belvetec.ang.cabinet

import com.google.gson.reflect.TypeToken

/**
 * The empty class body is intended; only the superclass type matters.
 */
class `CabinetApi$getPolls$2` : TypeToken<List<Map<String, Any>>>()
