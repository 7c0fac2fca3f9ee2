package com.belvetec.ang.cabinet

import com.google.gson.reflect.TypeToken

/**
 * Subclassing keeps the Map type argument readable by Gson at runtime.
 */
class `CabinetApi$execute$1` : TypeToken<Map<String, Any?>>()
