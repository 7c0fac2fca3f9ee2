/*
 * Captures Map<String, Any?> for Gson, so one JSON object parses into string-keyed values.
 */
package com.belvetec.ang.cabinet

import com.google.gson.reflect.TypeToken

class DeepLinkSessionType : TypeToken<Map<String, Any?>>()
