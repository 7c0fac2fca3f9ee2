/*
 * Forwards days unchanged to api to extend this card user's subscription.
 */
package com.belvetec.ang.cabinet

internal suspend fun AdminUserCardActivity.extendUserSubscription(days: Int) = api.extendUserSubscription(userId, days)
