/*
 * A one-argument function whose kind selects one of five static helpers. invoke() casts its
 * argument to the type the chosen helper takes (an offer, a Pair or a Map) and returns that
 * helper's result. It holds no target, only kind, so one instance can serve any caller of the same
 * kind.
 */
package com.belvetec.ang.cabinet;

import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.Pair;

// Функция одного аргумента: kind выбирает, какое из преобразований применить.
public final class SingleArgFunction implements Function1 {
  public final int kind;

  public SingleArgFunction(int kind) {
    this.kind = kind;
  }

  @Override
  public final Object invoke(Object input) {
    switch (kind) {
      case 0: {
        Object it = input;
        return FastConnectExpiredActivity.devicesSortKey((FastConnectExpiredActivity.Offer) it);
      }
      case 1: {
        Object it = input;
        return FastConnectExpiredActivity.priceSortKey((FastConnectExpiredActivity.Offer) it);
      }
      case 2: {
        Object it = input;
        return FastConnectTariffsActivity.firstOfferDevices((Pair) it);
      }
      case 3: {
        Object it = input;
        return FastConnectTariffsActivity.minPriceKopeks((Pair) it);
      }
      // Kinds above 3 expect a Map row; any other argument type throws ClassCastException.
      default: {
        Object row = input;
        return FastConnectWheelActivity.formatHistoryLine((Map) row);
      }
    }
  }
}
