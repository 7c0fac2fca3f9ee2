package com.belvetec.ang.cabinet

// Any failure while loading devices yields null instead of propagating.
internal suspend fun AdminUserCardActivity.loadUserDevices() =
    runCatching { api.getUserDevices(userId) }.getOrNull()
