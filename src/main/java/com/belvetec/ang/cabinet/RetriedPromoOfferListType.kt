/*
 * Captures List<Map<String, Any>> for Gson; its shape matches PromoOfferListType.
 */
package com.belvetec.ang.cabinet

import com.google.gson.reflect.TypeToken

class RetriedPromoOfferListType : TypeToken<List<Map<String, Any>>>()
