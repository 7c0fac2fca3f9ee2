/*
 * Captures List<Map<String, Any>> as a Gson type, so each array element becomes a map.
 */
package com.belvetec.ang.cabinet

import com.google.gson.reflect.TypeToken

class PromoOfferListType : TypeToken<List<Map<String, Any>>>()
