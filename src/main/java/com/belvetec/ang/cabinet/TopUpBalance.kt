/*
 * Converts rubles to kopeks (rub × 100) and sends a balance update via api.
 */
package com.belvetec.ang.cabinet

suspend fun AdminUserCardActivity.topUpBalance(rub: Int) =
    api.updateAdminUserBalance(
        userId,
        rub * 100,
        "admin manual"
    )
