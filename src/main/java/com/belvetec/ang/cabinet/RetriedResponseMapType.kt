/*
 * Captures Map<String, Any?> for Gson; its shape matches ResponseMapType.
 */
package com.belvetec.ang.cabinet

import com.google.gson.reflect.TypeToken

class RetriedResponseMapType : TypeToken<Map<String, Any?>>()
