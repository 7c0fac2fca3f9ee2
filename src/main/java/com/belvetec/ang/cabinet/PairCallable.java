/*
 * A deferred call that holds two captured objects whose roles depend on kind. For kinds 0 and 3,
 * first is the activity and second its data (an offer or a list of items). For kinds 1 and 2,
 * first is a coroutine scope and second the activity. invoke() casts both to the types its kind
 * expects and returns the static handler's result.
 */
package com.belvetec.ang.cabinet;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;

// Действие с двумя захваченными значениями: kind выбирает, какое из действий выполнить.
public final class PairCallable implements Function0 {

  public final int kind;

  public final Object first;

  public final Object second;

  public PairCallable(int kind, Object first, Object second) {
    this.kind = kind;
    this.first = first;
    this.second = second;
  }

  @Override
  public final Object invoke() {
    switch (kind) {
      case 0: {
        Object activity = first;
        Object offer = second;
        return FastConnectExpiredActivity.renderPaidOffer((FastConnectExpiredActivity) activity, (FastConnectExpiredActivity.Offer) offer);
      }
      case 1: {
        Object scope = first;
        Object activity = second;
        return FastConnectLoginsActivity.showLogins((CoroutineScope) scope, (FastConnectLoginsActivity) activity);
      }
      case 2: {
        Object scope = first;
        Object activity = second;
        return FastConnectMainActivity.runExpiryBannerSetup((CoroutineScope) scope, (FastConnectMainActivity) activity);
      }
      // Any kind above 2 lands here and needs a FastConnectNotifFeedActivity and a List, or the
      // casts throw ClassCastException.
      default: {
        Object activity = first;
        Object items = second;
        return NotifFeedLoader.showItems((FastConnectNotifFeedActivity) activity, (List) items);
      }
    }
  }
}
