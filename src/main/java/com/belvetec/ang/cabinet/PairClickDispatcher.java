/*
 * A click listener that holds two captured objects and routes onClick by kind to one of five
 * static screen handlers, always passing the clicked view last. The argument order varies by kind.
 * Kind 0 stores the offer first and the activity second. Kinds 1 and above store the activity
 * first and then its data: a month count, a feed item, a link string or a transaction.
 */
package com.belvetec.ang.cabinet;

import android.view.View;

// Обработчик нажатия с двумя захваченными значениями: kind выбирает, какой обработчик вызвать.
public final class PairClickDispatcher implements View.OnClickListener {

  public final int kind;

  public final Object first;

  public final Object second;

  public PairClickDispatcher(int kind, Object first, Object second) {
    this.kind = kind;
    this.first = first;
    this.second = second;
  }

  @Override
  public final void onClick(View v) {
    View it = v;
    switch (kind) {
      case 0: {
        Object offer = first;
        Object activity = second;
        FastConnectExpiredActivity.buyOffer((FastConnectExpiredActivity.Offer) offer, (FastConnectExpiredActivity) activity, it);
        return;
      }
      case 1: {
        Object activity = first;
        Object months = second;
        // The months value is cast to Integer, so it must be stored as a boxed Integer; a Long
        // there would throw ClassCastException.
        FastConnectMainActivity.onRenewClick((FastConnectMainActivity) activity, (Integer) months, it);
        return;
      }
      case 2: {
        Object activity = first;
        Object item = second;
        FastConnectNotifFeedActivity.onItemClick((FastConnectNotifFeedActivity) activity, (FastConnectNotifFeedActivity.NItem) item, it);
        return;
      }
      case 3: {
        Object activity = first;
        Object link = second;
        FastConnectPromoActivity.onShareClick((FastConnectPromoActivity) activity, (String) link, it);
        return;
      }
      // Every kind above 3 is treated as a transaction click and needs a
      // FastConnectTransactionsActivity and a Tx.
      default: {
        Object activity = first;
        Object tx = second;
        FastConnectTransactionsActivity.onTxClick((FastConnectTransactionsActivity) activity, (FastConnectTransactionsActivity.Tx) tx, it);
        return;
      }
    }
  }
}
