/*
 * One click listener class serves three screens: it stores an activity and a kind code, and
 * onClick passes the activity and the clicked view to that screen's static handler, casting the
 * activity to the type the kind requires.
 */
package com.belvetec.ang.cabinet;

import android.view.View;

// Обработчик нажатия: kind выбирает, какой из обработчиков экрана вызвать.
public final class ClickDispatcher implements View.OnClickListener {

  public final FontScaleBaseActivity target;

  public final int kind;

  public ClickDispatcher(FontScaleBaseActivity target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void onClick(android.view.View v) {
    switch (kind) {
      case 0: {
        AdminPromoOffersActivity.showCreateOfferToast((AdminPromoOffersActivity) target, v);
        return;
      }
      case 1: {
        FastConnectPairActivity.onSlotClick((FastConnectPairActivity) target, v);
        return;
      }
      // Every kind other than 0 and 1 lands here, so the target must be a FastConnectPromoActivity
      // or the cast throws ClassCastException.
      default: {
        FastConnectPromoActivity.onReferralClick((FastConnectPromoActivity) target, v);
        return;
      }
    }
  }
}
