/*
 * Captures Map<String, Any?> for Gson, so a single JSON object becomes a map.
 */
package com.belvetec.ang.cabinet

import com.google.gson.reflect.TypeToken

class ReferralContestType : TypeToken<Map<String, Any?>>()
