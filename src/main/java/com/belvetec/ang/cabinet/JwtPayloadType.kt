/*
 * Gives Gson the Map<String, Any?> type that a bare class literal cannot express under erasure.
 */
package com.belvetec.ang.cabinet

import com.google.gson.reflect.TypeToken

class JwtPayloadType : TypeToken<Map<String, Any?>>()
