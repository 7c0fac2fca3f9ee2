package com.belvetec.ang.helper

/** Hands the answer to a runtime permission request to [onResult]. */
class PermissionHelper(private val onResult: (Boolean) -> Unit) {
    companion object {
        @JvmStatic
        fun onPermissionResult(helper: PermissionHelper, granted: Boolean) {
            helper.onResult(granted)
        }
    }
}
