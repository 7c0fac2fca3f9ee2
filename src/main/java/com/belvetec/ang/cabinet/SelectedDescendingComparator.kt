/*
 * Orders items by their selected value in descending order, which comes from passing b before a to
 * compareValues.
 */
package com.belvetec.ang.cabinet

internal class SelectedDescendingComparator : Comparator<FastConnectServersActivity.ServerItem> {
    override fun compare(a: FastConnectServersActivity.ServerItem, b: FastConnectServersActivity.ServerItem): Int {
        return compareValues(b.selected, a.selected)
    }
}
