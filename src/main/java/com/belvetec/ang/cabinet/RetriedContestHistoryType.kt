/*
 * Captures List<Map<String, Any>>, the same shape as the other list tokens, for Gson.
 */
package com.belvetec.ang.cabinet

import com.google.gson.reflect.TypeToken

class RetriedContestHistoryType : TypeToken<List<Map<String, Any>>>()
