/*
 * Captures List<Map<String, Any>> so Gson can read a JSON array of objects.
 */
package com.belvetec.ang.cabinet

import com.google.gson.reflect.TypeToken

class PendingGiftListType : TypeToken<List<Map<String, Any>>>()
