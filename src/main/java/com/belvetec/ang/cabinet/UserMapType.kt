/*
 * Captures Map<String, Any?> for Gson, so one JSON object becomes a string-keyed map.
 */
package com.belvetec.ang.cabinet

import com.google.gson.reflect.TypeToken

class UserMapType : TypeToken<Map<String, Any?>>()
