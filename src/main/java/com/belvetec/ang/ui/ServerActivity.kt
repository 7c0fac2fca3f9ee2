package com.belvetec.ang.ui

import com.belvetec.ang.tv.TvServerListActivity

/** The server picker the TV main screen opens: the TV server list. */
typealias ServerActivity = TvServerListActivity
