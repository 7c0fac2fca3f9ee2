package unnamed

/** One sector of [SpinWheelView]: the prize's [label] and its [prize] symbol (an emoji). */
class SectorData(@JvmField val label: String, @JvmField val prize: String)
