/*
 * Captures List<Map<String, Any?>> for Gson; its shape matches RenewalOptionListType.
 */
package com.belvetec.ang.cabinet

import com.google.gson.reflect.TypeToken

class RetriedRenewalOptionListType : TypeToken<List<Map<String, Any?>>>()
