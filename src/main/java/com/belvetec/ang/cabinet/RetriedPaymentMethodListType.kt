/*
 * Captures List<Map<String, Any?>> for Gson; its shape matches PaymentMethodListType.
 */
package com.belvetec.ang.cabinet

import com.google.gson.reflect.TypeToken

class RetriedPaymentMethodListType : TypeToken<List<Map<String, Any?>>>()
