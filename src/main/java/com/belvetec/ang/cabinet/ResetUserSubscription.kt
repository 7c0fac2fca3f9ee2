/*
 * Asks api to reset this card user's subscription; exceptions propagate uncaught.
 */
package com.belvetec.ang.cabinet

internal suspend fun AdminUserCardActivity.resetUserSubscription() = api.resetUserSubscription(userId)
