package com.belvetec.ang.cabinet

/** Вариант продления: тариф, период в днях и цена. */
data class RenewalOption(
    val tariffId: Int,
    val name: String,
    val days: Int,
    val price: Int,
)
