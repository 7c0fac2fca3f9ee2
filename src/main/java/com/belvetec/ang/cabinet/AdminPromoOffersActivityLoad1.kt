package com.belvetec.ang.cabinet

import android.view.View
import android.widget.Toast

/** The actions of the promo-offers screen's list (built by `refresh`). */
object `AdminPromoOffersActivity$load$1` {
    /** New offers are not made in the app: they go out from the templates (switched on below). */
    @JvmStatic
    fun showCreateOfferToast(activity: AdminPromoOffersActivity, view: View) {
        Toast.makeText(activity, "Предложения создаются из шаблонов: включите нужный шаблон", Toast.LENGTH_LONG).show()
    }
}
