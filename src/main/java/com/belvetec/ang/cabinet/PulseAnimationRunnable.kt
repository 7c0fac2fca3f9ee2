/*
 * Pulses a view repeatedly: each run resets scale and alpha, then grows and fades the view over
 * 2.4 s and reruns itself at the end.
 */
package com.belvetec.ang.cabinet

import android.view.View

class PulseAnimationRunnable(private val view: View) : Runnable {
    override fun run() {
        view.scaleX = 0.85f
        view.scaleY = 0.85f
        view.alpha = 0.6f
        view.animate()
            .scaleX(1.45f)
            .scaleY(1.45f)
            .alpha(0f)
            .setDuration(2400)
            .withEndAction(this)
            .start()
    }
}
