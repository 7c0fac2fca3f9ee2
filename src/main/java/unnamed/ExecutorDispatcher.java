/*
 * Adapts a plain Executor into a coroutine dispatcher that can also schedule delayed work. Tasks
 * go straight to the executor. If the executor rejects one, the job found in the context is
 * canceled with a CancellationException that wraps the rejection, and the task then runs on the
 * default context instead. Delayed work uses the executor only when it is a
 * ScheduledExecutorService. Otherwise, or after a rejection, the work is handed to DelayFallback.
 * Two instances are equal when they wrap the same executor object.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ExecutorDispatcher extends BaseExecutorDispatcher implements DelayScheduler {
    public final Executor executor;

    public ExecutorDispatcher(Executor executor) {
        this.executor = executor;
        // Touches the reflection holder before the policy is applied.
        Method initialMethod = ConcurrentCompat.removeOnCancelPolicy;
        // Invokes the cached reflected method with true, but only for a
        // ScheduledThreadPoolExecutor and only when the method was found. Any throwable is
        // swallowed, so construction does not fail here and the executor keeps its own policy.
        try {
            ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = executor instanceof ScheduledThreadPoolExecutor ? (ScheduledThreadPoolExecutor) executor : null;
            if (scheduledThreadPoolExecutor != null) {
                Method method = ConcurrentCompat.removeOnCancelPolicy;
                if (method != null) {
                    method.invoke(scheduledThreadPoolExecutor, Boolean.TRUE);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final void close() {
        // Only an ExecutorService is shut down. A bare Executor is left as it is, and shutdown
        // still lets already submitted tasks run.
        Executor executor = this.executor;
        ExecutorService executorService = executor instanceof ExecutorService ? (ExecutorService) executor : null;
        if (executorService != null) {
            executorService.shutdown();
        }
    }

    @Override
    public final void dispatch(ExecContext execContext, Runnable runnable) {
        try {
            this.executor.execute(runnable);
        } catch (RejectedExecutionException e) {
            CancellationException cancellationException = new CancellationException("The task was rejected");
            cancellationException.initCause(e);
            ContextJob job = (ContextJob) execContext.get(NetUtils.jobKey);
            if (job != null) {
                job.cancel(cancellationException);
            }
            CoroutineDispatcher defaultDispatcher = Dispatchers2.defaultDispatcher;
            DefaultContext.instance.dispatch(execContext, runnable);
        }
    }

    /**
     * Equality and hashing both go by the identity of the wrapped executor, so two wrappers of one
     * executor compare equal and share a hash.
     */
    public final boolean equals(Object other) {
        if (other instanceof ExecutorDispatcher) {
            return ((ExecutorDispatcher) other).executor == this.executor;
        }
        return false;
    }

    public final int hashCode() {
        return System.identityHashCode(this.executor);
    }

    @Override
    public final CancelHandle scheduleDelayed(long delayMillis, ScheduledTask task, ExecContext execContext) {
        Executor executor = this.executor;
        ScheduledExecutorService scheduledExecutorService = executor instanceof ScheduledExecutorService ? (ScheduledExecutorService) executor : null;
        // Stays null when the executor cannot schedule or has rejected the task. A null value
        // selects the fallback scheduler at the return.
        ScheduledFuture scheduledFuture = null;
        if (scheduledExecutorService != null) {
            try {
                scheduledFuture = scheduledExecutorService.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
            } catch (RejectedExecutionException e) {
                CancellationException cancellationException = new CancellationException("The task was rejected");
                cancellationException.initCause(e);
                ContextJob job = (ContextJob) execContext.get(NetUtils.jobKey);
                if (job != null) {
                    job.cancel(cancellationException);
                }
            }
        }
        // A scheduled future is wrapped so the caller can cancel it. Otherwise the same delay,
        // task and context are handed to DelayFallback.
        return scheduledFuture != null ? new FutureCancelHandle(scheduledFuture) : DelayFallback.instance.scheduleDelayed(delayMillis, task, execContext);
    }

    @Override
    public final void scheduleResume(long delayMillis, Continuation continuation) {
        Executor executor = this.executor;
        ScheduledExecutorService scheduledExecutorService = executor instanceof ScheduledExecutorService ? (ScheduledExecutorService) executor : null;
        ScheduledFuture scheduledFuture = null;
        if (scheduledExecutorService != null) {
            // The executor runs this task, built from this dispatcher and the continuation, once
            // the delay expires.
            TaskRunnable resumeTask = new TaskRunnable(11, this, continuation);
            ExecContext executionContext = continuation.executionContext;
            try {
                scheduledFuture = scheduledExecutorService.schedule(resumeTask, delayMillis, TimeUnit.MILLISECONDS);
            } catch (RejectedExecutionException e) {
                CancellationException cancellationException = new CancellationException("The task was rejected");
                cancellationException.initCause(e);
                ContextJob job = (ContextJob) executionContext.get(NetUtils.jobKey);
                if (job != null) {
                    job.cancel(cancellationException);
                }
            }
        }
        if (scheduledFuture != null) {
            // Registers a handler that wraps the future, so that cancelling the continuation can
            // reach the scheduled resume.
            continuation.registerCancelHandler(new FutureAction(0, scheduledFuture));
        } else {
            // Reached when there is no scheduled executor or the schedule was rejected; the
            // fallback then owns the delayed resume.
            DelayFallback.instance.scheduleResume(delayMillis, continuation);
        }
    }

    public final String toString() {
        // Delegates to the executor's own string form.
        return this.executor.toString();
    }
}
