package com.belvetec.ang.cabinet

import com.google.gson.reflect.TypeToken

/**
 * The doubled $1 suffix is part of the name and must stay.
 */
class `CabinetApi$getSupportStats$1$1` : TypeToken<Map<String, Any?>>()
