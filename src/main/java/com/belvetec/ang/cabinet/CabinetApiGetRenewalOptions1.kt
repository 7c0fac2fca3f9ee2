package com.belvetec.ang.cabinet

import com.google.gson.reflect.TypeToken

/**
 * Any? allows null option fields, which callers must check before use.
 */
class `CabinetApi$getRenewalOptions$1` : TypeToken<List<Map<String, Any?>>>()
