package com.belvetec.ang.helper

import android.app.Activity
import android.net.Uri
import androidx.activity.result.ActivityResult

/** Hands the file a user picked (or null when none was) to [onPicked]. */
class FileChooserHelper(private val onPicked: (Uri?) -> Unit) {
    companion object {
        /** Result of a chooser started for a result: its data Uri when it returned OK. */
        @JvmStatic
        fun handleActivityResult(helper: FileChooserHelper, result: ActivityResult) {
            helper.onPicked(if (result.resultCode == Activity.RESULT_OK) result.data?.data else null)
        }

        @JvmStatic
        fun handlePickedUri(helper: FileChooserHelper, uri: Uri?) {
            helper.onPicked(uri)
        }
    }
}
