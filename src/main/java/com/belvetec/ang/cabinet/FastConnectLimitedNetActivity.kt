package com.belvetec.ang.cabinet

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import com.belvetec.ang.R
import unnamed.MultiTypeDelegate
import unnamed.ResultClickListener

/**
 * «Ограниченная сеть»: список серверов не удалось получить ни из кабинета, ни из сохранённой
 * копии. Можно проверить настройки сети или вернуться к списку и попробовать снова.
 */
class FastConnectLimitedNetActivity : FontScaleBaseActivity() {

    private val networkSettings =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MultiTypeDelegate(4, this) as ActivityResultCallback<ActivityResult>)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fc_limited_net)
        findViewById<View>(R.id.fcLimitedSettings).setOnClickListener(ResultClickListener(true, this, 1))
        findViewById<View>(R.id.fcLimitedRetry).setOnClickListener(ResultClickListener(false, this, 1))
    }

    companion object {
        /** The buttons: [openSettings] opens the phone's network settings, else back to the list to try again. */
        @JvmStatic
        fun onButtonClick(openSettings: Boolean, activity: FastConnectLimitedNetActivity, view: View) {
            if (openSettings) activity.networkSettings.launch(Intent(Settings.ACTION_WIRELESS_SETTINGS))
            else activity.finish()
        }

        /** Back from the network settings: to the list, which tries again. */
        @JvmStatic
        fun handleActivityResult(activity: FastConnectLimitedNetActivity, result: ActivityResult) {
            activity.finish()
        }
    }
}
