/*
 * Captures List<Map<String, Any>> as a reified Gson type, so JSON arrays of objects deserialize as
 * maps.
 */
package com.belvetec.ang.cabinet

import com.google.gson.reflect.TypeToken

class ContestListType : TypeToken<List<Map<String, Any>>>()
