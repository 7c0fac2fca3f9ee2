package com.belvetec.ang.cabinet

import com.google.gson.reflect.TypeToken

/**
 * Admin flags may decode as Boolean, Double or String depending on JSON.
 */
class `CabinetApi$isAdmin$map$1` : TypeToken<Map<String, Any?>>()
