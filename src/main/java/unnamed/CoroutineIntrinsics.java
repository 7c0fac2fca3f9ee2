package unnamed;

import androidx.work.ListenableWorker;

/**
 * Results of the app's coroutine workers.
 */
public final class CoroutineIntrinsics {
    private CoroutineIntrinsics() {
    }

    /** The worker's run succeeded. */
    public static ListenableWorker.Result success() {
        return ListenableWorker.Result.success();
    }
}
