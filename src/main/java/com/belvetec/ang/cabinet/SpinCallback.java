package com.belvetec.ang.cabinet;

import kotlin.jvm.functions.Function0;

/**
 * Holds the three texts captured at spin time so the win result can be shown later without
 * re-reading them.
 */
public final class SpinCallback implements Function0 {
    public final FastConnectWheelActivity activity;
    public final String firstText;
    public final String secondText;
    public final String thirdText;

    public SpinCallback(FastConnectWheelActivity activity, String first, String second, String third) {
        this.activity = activity;
        this.firstText = first;
        this.secondText = second;
        this.thirdText = third;
    }

    @Override // unnamed.ClickCallback
    public final Object invoke() {
        String second = this.secondText;
        String third = this.thirdText;
        // Texts are passed in constructor order: first, second, third.
        return FastConnectWheelActivity.showWinResult(this.activity, this.firstText, second, third);
    }
}
