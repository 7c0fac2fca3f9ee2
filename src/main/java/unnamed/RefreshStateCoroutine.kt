package unnamed

import android.database.SQLException

internal suspend fun refreshState(mode: Int, owner: PairRepository, subject: Any?): Any? =
        when (mode) {
    // Runs inside the IMMEDIATE task started by mode 1.
    0 -> PairRepository.collectChangedTables(owner, subject as TaskScope)
    // Returns an empty set when the handle is already ready or the database fails.
    1 -> {
        val handle = subject as TaskHandle
        if (handle.checkReady()) {
            emptySet<Any?>()
        } else {
            try {
                // The IMMEDIATE task re-enters this function with mode 0, passing its scope.
                handle.run(StartMode.IMMEDIATE) { scope -> refreshState(0, owner, scope) } as Set<*>
            } catch (e: SQLException) {
                // A database failure is reported as no changed tables rather than propagated.
                emptySet<Any?>()
            }
        }
    }
    // Syncs the observed flags with the observer counts and applies the resulting changes.
    else -> {
        val handle = subject as TaskHandle
        if (!handle.checkReady()) {
            val tableStates = owner.tableStates
            val snapshot = tableStates.observerCounts
            val stateLock = tableStates.lock
            stateLock.lock()
            val nowChanged = try {
                // needsSync is cleared under the lock, so concurrent callers compute each batch of
                // transitions once.
                if (!tableStates.needsSync) {
                    null
                } else {
                    tableStates.needsSync = false
                    var anyChanged = false
                    // Example: counts [2, 0] with flags [false, true] give [ADD, REMOVE] and flip
                    // both flags.
                    val changes = Array(snapshot.size) { idx ->
                        val active = snapshot[idx] > 0L
                        // Record only transitions between observed and unobserved.
                        if (active != tableStates.observedFlags[idx]) {
                            tableStates.observedFlags[idx] = active
                            anyChanged = true
                            if (active) ChangeKind.ADD else ChangeKind.REMOVE
                        } else {
                            ChangeKind.NO_OP
                        }
                    }
                    // Null when nothing transitioned, so no write task is started.
                    if (anyChanged) changes else null
                }
            } finally {
                stateLock.unlock()
            }
            // Changes are applied after the lock is released, keeping the database task out of the
            // lock.
            if (nowChanged != null) {
                handle.run(
                    StartMode.IMMEDIATE
                ) {
                    ApplyTableChanges(nowChanged, owner, handle)
                }
            }
        }
        Unit
    }
}
