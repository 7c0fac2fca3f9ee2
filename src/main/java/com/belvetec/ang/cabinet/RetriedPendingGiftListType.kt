/*
 * Captures List<Map<String, Any>> for Gson; its shape matches PendingGiftListType.
 */
package com.belvetec.ang.cabinet

import com.google.gson.reflect.TypeToken

class RetriedPendingGiftListType : TypeToken<List<Map<String, Any>>>()
