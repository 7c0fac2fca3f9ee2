package com.belvetec.ang.cabinet;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Gson type token that keeps the generic Map type for deserialization.
 */
public final class PendingPurchaseManager$load$map$1 extends TypeToken<Map<String, ? extends Object>> {
  public PendingPurchaseManager$load$map$1() {
  }
}
