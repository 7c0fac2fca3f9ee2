package com.belvetec.ang.cabinet

import com.belvetec.ang.cabinet.FastConnectServersActivity.ServerItem
import java.util.Comparator

internal class SortByPingsName(private val thenBy: Comparator<ServerItem>) : Comparator<ServerItem> {
    override fun compare(a: ServerItem, b: ServerItem): Int {
        val f = thenBy.compare(a, b)
        if (f != 0) return f
        // Applied only when thenBy ties; lowercasing makes "alpha" and "Alpha" equal.
        return a.name.lowercase().compareTo(b.name.lowercase())
    }
}
