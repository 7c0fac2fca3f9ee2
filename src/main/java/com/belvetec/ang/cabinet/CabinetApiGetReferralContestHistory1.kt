package com.belvetec.ang.cabinet

import com.google.gson.reflect.TypeToken

/**
 * Gson returns null rather than an empty list for JSON null input.
 */
class `CabinetApi$getReferralContestHistory$1` : TypeToken<List<Map<String, Any>>>()
