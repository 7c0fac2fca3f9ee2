package com.belvetec.ang.cabinet

import com.google.gson.reflect.TypeToken

/**
 * The stats object decodes loosely, so a missing key simply reads as null.
 */
class SupportStatsType : TypeToken<Map<String, Any?>>()
