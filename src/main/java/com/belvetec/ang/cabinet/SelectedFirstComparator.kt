/*
 * Orders selected items first by comparing b to a, because false sorts before true.
 */
package com.belvetec.ang.cabinet

import com.belvetec.ang.cabinet.FastConnectServersActivity.ServerItem
import java.util.Comparator

/** Selected servers first. */
internal class SelectedFirstComparator : Comparator<ServerItem> {
    override fun compare(a: ServerItem, b: ServerItem): Int = b.selected.compareTo(a.selected)
}
