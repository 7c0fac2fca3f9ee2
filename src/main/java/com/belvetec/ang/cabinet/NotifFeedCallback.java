/*
 * Binds a notification feed item to its activity as a no-argument callback, so the item's main
 * action or its alternate action can be run later from a click.
 */
package com.belvetec.ang.cabinet;

import kotlin.jvm.functions.Function0;

public final class NotifFeedCallback implements Function0 {
    public final int variant;
    public final FastConnectNotifFeedActivity.NItem item;
    public final FastConnectNotifFeedActivity activity;

    public NotifFeedCallback(FastConnectNotifFeedActivity activity, FastConnectNotifFeedActivity.NItem item, int variant) {
        this.variant = variant;
        this.item = item;
        this.activity = activity;
    }

    @Override // unnamed.ClickCallback
    public final Object invoke() {
        FastConnectNotifFeedActivity.NItem nitem = this.item;
        FastConnectNotifFeedActivity fastConnectNotifFeedActivity = this.activity;
        // Variant 0 runs itemAction, and every other value, not just 1, falls through to
        // itemAlternateAction.
        switch (this.variant) {
            case 0:
                return FastConnectNotifFeedActivity.itemAction(fastConnectNotifFeedActivity, nitem);
            default:
                return FastConnectNotifFeedActivity.itemAlternateAction(fastConnectNotifFeedActivity, nitem);
        }
    }
}
