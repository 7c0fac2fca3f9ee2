/*
 * Captures List<Map<String, Any>> for Gson; it is structurally identical to ContestListType.
 */
package com.belvetec.ang.cabinet

import com.google.gson.reflect.TypeToken

class RetriedContestListType : TypeToken<List<Map<String, Any>>>()
