/*
 * Captures List<Map<String, Any>> through TypeToken subclassing, keeping generic arguments that
 * erasure would otherwise lose.
 */
package com.belvetec.ang.cabinet

import com.google.gson.reflect.TypeToken

class ReferralContestHistoryType : TypeToken<List<Map<String, Any>>>()
