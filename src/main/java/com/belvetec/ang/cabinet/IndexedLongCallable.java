/*
 * A deferred call that carries an activity, an int index and a long millis value; invoke() passes
 * all three to a static handler chosen by kind, casting the activity to that handler's screen
 * type, and returns the handler's result.
 */
package com.belvetec.ang.cabinet;

import kotlin.jvm.functions.Function0;

// Действие с индексом и временем: kind выбирает, какой экран его обработает.
public final class IndexedLongCallable implements Function0 {

  public final FontScaleBaseActivity target;

  public final int index;

  public final long millis;

  public final int kind;

  public IndexedLongCallable(FontScaleBaseActivity target, int index, long millis, int kind) {
    this.kind = kind;
    this.target = target;
    this.index = index;
    this.millis = millis;
  }

  @Override
  public final Object invoke() {
    switch (kind) {
      case 0: {
        FontScaleBaseActivity activity = target;
        return FastConnectAddDeviceActivity$render$1.onDevicePicked((FastConnectAddDeviceActivity) activity, index, millis);
      }
      // Every kind except 0 goes to the renewal screen's purchase request, so target must then be
      // a FastConnectRenewalActivity.
      default: {
        FontScaleBaseActivity activity = target;
        return FastConnectRenewalActivity$load$1.requestPurchase((FastConnectRenewalActivity) activity, index, millis);
      }
    }
  }
}
