/*
 * Wraps another comparator and breaks its ties by name. Names are compared after lowercasing in
 * Locale.ROOT, so the order does not depend on the device language.
 */
package com.belvetec.ang.cabinet

import java.util.Locale

internal class ThenByNameComparator(
    private val by: Comparator<FastConnectServersActivity.ServerItem>
) : Comparator<FastConnectServersActivity.ServerItem> {
    override fun compare(a: FastConnectServersActivity.ServerItem, b: FastConnectServersActivity.ServerItem): Int {
        val first = by.compare(a, b)
        if (first != 0) return first
        return compareValues(a.name.lowercase(Locale.ROOT), b.name.lowercase(Locale.ROOT))
    }
}
