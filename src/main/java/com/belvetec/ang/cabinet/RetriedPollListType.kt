/*
 * Captures List<Map<String, Any>> for Gson; its shape matches PollListType.
 */
package com.belvetec.ang.cabinet

import com.google.gson.reflect.TypeToken

class RetriedPollListType : TypeToken<List<Map<String, Any>>>()
