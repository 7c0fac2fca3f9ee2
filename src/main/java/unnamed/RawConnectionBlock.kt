package unnamed

/** Hands [block] the raw connection behind a pooled transactor. */
internal fun <R> rawConnectionBlock(block: (Any?) -> R): suspend (ConnectionTransactor) -> R =
    { transactor -> block((transactor as PooledTransactor).rawConnection()) }
