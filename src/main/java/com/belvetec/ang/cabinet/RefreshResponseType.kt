/*
 * Captures Map<String, Any?> for Gson through the TypeToken subclass's generic superclass.
 */
package com.belvetec.ang.cabinet

import com.google.gson.reflect.TypeToken

class RefreshResponseType : TypeToken<Map<String, Any?>>()
