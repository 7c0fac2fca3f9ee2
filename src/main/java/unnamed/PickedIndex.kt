package unnamed

/** A mutable index shared by the listeners of one contest card: the answer option picked, -1 for none. */
class PickedIndex(@JvmField var value: Int = -1)
