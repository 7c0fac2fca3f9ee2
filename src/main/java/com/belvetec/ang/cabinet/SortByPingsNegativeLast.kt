/*
 * Wraps another comparator and, on its tie, only moves negative pings after the rest. Absent pings
 * become Int.MAX_VALUE and count as non-negative, and the ping values themselves are not compared.
 */
package com.belvetec.ang.cabinet

import com.belvetec.ang.cabinet.FastConnectServersActivity.ServerItem
import java.util.Comparator

/** Серверы с отрицательным пингом — в конец. */
internal class SortByPingsNegativeLast(private val by: Comparator<ServerItem>, private val activity: FastConnectServersActivity) : Comparator<ServerItem> {
    override fun compare(a: ServerItem, b: ServerItem): Int {
        val first = by.compare(a, b)
        if (first != 0) return first
        val pa = activity.pings[a.guid] ?: Int.MAX_VALUE
        val pb = activity.pings[b.guid] ?: Int.MAX_VALUE
        val aFail = pa < 0
        val bFail = pb < 0
        return aFail.compareTo(bFail)
    }
}
