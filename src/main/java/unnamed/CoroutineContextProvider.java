package unnamed;

/**
 * Exposes the coroutine context of a coroutine scope.
 */
public interface CoroutineContextProvider {

    /**
     * Gives the context that a coroutine body runs in.
     */
    ExecContext getCoroutineContext();
}
