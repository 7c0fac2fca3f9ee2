/*
 * Captures a wheel win's title, text and emoji together with the activity, so showing the win
 * result can be deferred to a no-argument callback.
 */
package com.belvetec.ang.cabinet;

import kotlin.jvm.functions.Function0;

public final class SpinCallback implements Function0 {
    /**
     * All fields are final, so the texts shown are fixed when the callback is built.
     */
    public final FastConnectWheelActivity activity;
    public final String title;
    public final String text;
    public final String emoji;

    public SpinCallback(FastConnectWheelActivity activity, String title, String text, String emoji) {
        this.activity = activity;
        this.title = title;
        this.text = text;
        this.emoji = emoji;
    }

    @Override // unnamed.ClickCallback
    public final Object invoke() {
        // The texts are passed in constructor order: title, text, emoji.
        return FastConnectWheelActivity.showWinResult(this.activity, this.title, this.text, this.emoji);
    }
}
