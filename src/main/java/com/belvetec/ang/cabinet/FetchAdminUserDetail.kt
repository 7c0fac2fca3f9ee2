/*
 * Fetches this card user's detail from api; unlike device loading, failures propagate.
 */
package com.belvetec.ang.cabinet

internal suspend fun AdminUserCardActivity.fetchAdminUserDetail() = api.getAdminUserDetail(userId)
