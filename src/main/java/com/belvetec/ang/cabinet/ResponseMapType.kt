/*
 * Captures Map<String, Any?> for Gson, so a JSON object parses into a string-keyed map.
 */
package com.belvetec.ang.cabinet

import com.google.gson.reflect.TypeToken

class ResponseMapType : TypeToken<Map<String, Any?>>()
