package com.belvetec.ang.cabinet

/**
 * The stored session and cached user of [CabinetApi] read and written as properties, the form the
 * account screen uses them in.
 */
var CabinetApi.accessToken: String?
    get() = getAccessToken()
    set(value) = setAccessToken(value)

var CabinetApi.refreshToken: String?
    get() = getRefreshToken()
    set(value) = setRefreshToken(value)

val CabinetApi.email: String?
    get() = getEmail()

val CabinetApi.isAdmin: Boolean
    get() = isAdmin()
