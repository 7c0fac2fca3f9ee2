/*
 * Asks api to delete this card's user; exceptions reach the caller.
 */
package com.belvetec.ang.cabinet

internal suspend fun AdminUserCardActivity.deleteUser() = api.deleteUser(userId)
