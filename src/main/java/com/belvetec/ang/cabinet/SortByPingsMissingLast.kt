/*
 * Wraps another comparator and, only on its tie, orders by ascending ping from activity.pings.
 * Absent or negative pings map to Int.MAX_VALUE and sort last: pings 40, -1 and none give 40
 * first, then the other two tied.
 */
package com.belvetec.ang.cabinet

import com.belvetec.ang.cabinet.FastConnectServersActivity.ServerItem
import java.util.Comparator

/** Сначала меньший пинг; серверы без пинга или с отрицательным пингом — в конец списка. */
internal class SortByPingsMissingLast(private val by: Comparator<ServerItem>, private val activity: FastConnectServersActivity) : Comparator<ServerItem> {
    override fun compare(a: ServerItem, b: ServerItem): Int {
        val first = by.compare(a, b)
        if (first != 0) return first
        val pa = activity.pings[a.guid]?.let { if (it >= 0) it else Int.MAX_VALUE } ?: Int.MAX_VALUE
        val pb = activity.pings[b.guid]?.let { if (it >= 0) it else Int.MAX_VALUE } ?: Int.MAX_VALUE
        return pa.compareTo(pb)
    }
}
