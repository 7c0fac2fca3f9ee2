package unnamed

/** An entry a grouped list shows (SwitchFunction kinds 20 and 21 take a group's first one). */
interface ListEntry

/** A row of a grouped list: the group's first entry and the row's type, 0 or 1. */
class ListRow(val entry: ListEntry, val type: Int)
