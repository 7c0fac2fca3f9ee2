package com.belvetec.ang.cabinet

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.belvetec.ang.R
import com.tencent.mmkv.MMKV
import unnamed.SplashEndAction
import unnamed.SplashFadeTask

/**
 * Launcher: shows the logo, fades it out and moves on to onboarding (until it is done), the login
 * screen (while no session is stored) or the main screen.
 */
class FastConnectSplashActivity : FontScaleBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fc_splash)
        val logo = findViewById<ImageView>(R.id.splash_logo)
        logo.postDelayed(SplashFadeTask(22, logo, this), SHOW_MS)
    }

    companion object {
        private const val SHOW_MS = 600L
        private const val FADE_MS = 250L

        @JvmStatic
        fun fadeOutView(view: ImageView, activity: FastConnectSplashActivity) {
            view.animate().alpha(0f).setDuration(FADE_MS).withEndAction(SplashEndAction(24, activity)).start()
        }

        @JvmStatic
        fun openMainAndFinish(activity: FastConnectSplashActivity) {
            val next = when {
                !MMKV.mmkvWithID("fc_onboarding").decodeBool("done", false) -> FastConnectOnboardingActivity::class.java
                !CabinetApi(activity).isLoggedIn() -> LoginActivity::class.java
                else -> FastConnectMainActivity::class.java
            }
            activity.startActivity(Intent(activity, next))
            activity.finish()
        }
    }
}
