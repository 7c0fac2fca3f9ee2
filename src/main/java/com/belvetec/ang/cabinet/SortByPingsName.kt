package com.belvetec.ang.cabinet

import com.belvetec.ang.cabinet.FastConnectServersActivity.ServerItem
import java.util.Comparator

internal class SortByPingsName(private val by: Comparator<ServerItem>) : Comparator<ServerItem> {
    override fun compare(a: ServerItem, b: ServerItem): Int {
        val first = by.compare(a, b)
        if (first != 0) return first
        // Applied only when `by` ties; lowercasing makes "alpha" and "Alpha" equal.
        return a.name.lowercase().compareTo(b.name.lowercase())
    }
}
