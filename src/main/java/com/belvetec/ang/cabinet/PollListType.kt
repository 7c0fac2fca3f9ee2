/*
 * Captures List<Map<String, Any>> through the TypeToken superclass signature, for Gson
 * deserialization of object arrays.
 */
package com.belvetec.ang.cabinet

import com.google.gson.reflect.TypeToken

class PollListType : TypeToken<List<Map<String, Any>>>()
