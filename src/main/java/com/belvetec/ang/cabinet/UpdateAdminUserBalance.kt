/*
 * Sends api a balance update for this card's user, tagged "admin manual".
 */
package com.belvetec.ang.cabinet

/**
 * Multiplies rub by 100, so 5 becomes 500; above 21474836 the Int overflows.
 */
internal suspend fun AdminUserCardActivity.updateAdminUserBalance(rub: Int) =
    api.updateAdminUserBalance(userId, rub * 100, "admin manual")
