package com.belvetec.ang.tv

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.belvetec.ang.R
import com.belvetec.ang.cabinet.CabinetApi
import com.belvetec.ang.cabinet.FontScaleBaseActivity

/** Старт телевизора без входа: приглашение привязать его к аккаунту. */
class TvLoginActivity : FontScaleBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired meanwhile (back from pairing): straight to the main screen.
        if (CabinetApi(this).isLoggedIn()) {
            startActivity(Intent(this, TvMainActivity::class.java))
            finish()
            return
        }
        setContentView(R.layout.activity_tv_login)
        val pair = findViewById<View>(R.id.tv_login_pair)
        pair.setOnClickListener { startActivity(Intent(this, TvPairActivity::class.java)) }
        pair.requestFocus()
    }
}
