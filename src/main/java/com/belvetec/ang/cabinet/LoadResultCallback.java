/*
 * Adapts a one-argument function call into the onResult handler of one of two activities, chosen
 * by the variant number.
 */
package com.belvetec.ang.cabinet;

import kotlin.jvm.functions.Function1;

public final class LoadResultCallback implements Function1 {
    public final int variant;
    public final FontScaleBaseActivity activity;

    public LoadResultCallback(FontScaleBaseActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override // unnamed.Action
    public final Object invoke(Object obj) {
        FontScaleBaseActivity fontScaleBaseActivity = this.activity;
        // Variant 0 needs a FastConnectNotificationsActivity and any other value needs a
        // FastConnectTopupActivity. A mismatched activity or a non-Boolean argument makes the cast
        // throw ClassCastException.
        switch (this.variant) {
            case 0:
                return NotificationSettingsLoader.onResult((FastConnectNotificationsActivity) fontScaleBaseActivity, (Boolean) obj);
            default:
                return FastConnectTopupActivity$loadAutopay$1.onResult((FastConnectTopupActivity) fontScaleBaseActivity, (Boolean) obj);
        }
    }
}
