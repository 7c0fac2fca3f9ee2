package com.belvetec.ang.cabinet

import com.belvetec.ang.R

/** Colour resources of the promo screen's blocks, read through `activity.col(...)`. */
object T {
    const val fg = R.color.fc_fg_0
    const val t1 = R.color.fc_t1
    const val t3 = R.color.fc_t3
    const val card = R.color.fc_card
    const val line = R.color.fc_line
    const val bg = R.color.fc_bg
    const val accent = R.color.fc_accent
}
