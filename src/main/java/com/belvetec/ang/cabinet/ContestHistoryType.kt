/*
 * Subclassing TypeToken keeps the List<Map<String, Any>> type argument, which erasure would
 * otherwise drop, for Gson to read.
 */
package com.belvetec.ang.cabinet

import com.google.gson.reflect.TypeToken

class ContestHistoryType : TypeToken<List<Map<String, Any>>>()
