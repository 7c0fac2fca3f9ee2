package com.belvetec.ang.cabinet

import com.google.gson.reflect.TypeToken

/**
 * Duplicate JSON keys in one object make Gson throw, not overwrite.
 */
class `CabinetApi$getRenewalOptions$2` : TypeToken<List<Map<String, Any?>>>()
