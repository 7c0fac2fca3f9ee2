package com.belvetec.ang.cabinet

import com.google.gson.reflect.TypeToken

/**
 * Changing the element type here changes what every caller must cast.
 */
class `CabinetApi$getPromoOffers$2` : TypeToken<List<Map<String, Any>>>()
