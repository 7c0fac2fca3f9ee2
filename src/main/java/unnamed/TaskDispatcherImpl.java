/*
 * Singleton TaskDispatcher that hands every task straight to the shared main dispatcher.
 */
package unnamed;

public final class TaskDispatcherImpl extends TaskDispatcher {

    public static final TaskDispatcherImpl instance = new TaskDispatcherImpl();

    public static final MainDispatcher mainDispatcher = MainDispatcherProvider.dispatcher;

    // Every task is forwarded to the main dispatcher.
    @Override
    public final void dispatch(ExecContext context, Runnable runnable) {
        mainDispatcher.dispatch(context, runnable);
    }

    @Override
    public final boolean isDispatchNeeded(ExecContext context) {
        return true;
    }
}
