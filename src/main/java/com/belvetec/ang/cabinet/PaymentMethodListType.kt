/*
 * Captures List<Map<String, Any?>> for Gson; the nullable marker exists only on the Kotlin side.
 */
package com.belvetec.ang.cabinet

import com.google.gson.reflect.TypeToken

class PaymentMethodListType : TypeToken<List<Map<String, Any?>>>()
