package unnamed

import android.widget.CheckBox
import android.widget.LinearLayout

/**
 * The autopay offer under a tariff's confirm dialog: its [layout], the [checkbox] that asks for
 * autopay, and what enabling it needs ([consentVersion] of the accepted terms, [tariffId]).
 * PurchaseFlow builds it as an AutopayOffer; purchaseSubscription reads it as the card it was bought from.
 */
class PlanCard(
    val layout: LinearLayout,
    val checkbox: CheckBox,
    val consentVersion: String?,
    val tariffId: Int,
)

typealias AutopayOffer = PlanCard
