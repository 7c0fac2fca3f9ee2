/*
 * Gson TypeToken that keeps Map<String, ? extends Object> at runtime for reading a JSON object as
 * a map.
 */
package com.belvetec.ang.cabinet;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public final class PendingPurchaseJsonType extends TypeToken<Map<String, ? extends Object>> {
  public PendingPurchaseJsonType() {
  }
}
