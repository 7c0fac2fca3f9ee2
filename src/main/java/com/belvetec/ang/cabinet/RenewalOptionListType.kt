/*
 * Captures List<Map<String, Any?>> for Gson; each list element is a string-keyed map.
 */
package com.belvetec.ang.cabinet

import com.google.gson.reflect.TypeToken

class RenewalOptionListType : TypeToken<List<Map<String, Any?>>>()
