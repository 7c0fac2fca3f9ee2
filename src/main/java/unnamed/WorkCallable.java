/*
 * Wraps one of two jobs in a Callable, chosen by kind. Kind 0 passes first as a Context and second
 * as an Intent to FcmBroadcastProcessor and returns the result. Any other kind applies a
 * WorkResolution to a WorkRunner and updates the item's stored state according to how the run
 * ended. It returns Boolean.TRUE only when the item is set to run again, either through
 * runner.reschedule or by being put back to ENQUEUED. An unknown resolution subtype goes to
 * ErrorHandler.unmatchedBranch and yields null.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FcmBroadcastProcessor;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import kotlin.jvm.internal.Intrinsics;

public final class WorkCallable implements Callable {
    public final int kind;
    public final Object first;
    public final Object second;

    public WorkCallable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object call() {
        int kind = this.kind;
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            case 0:
                return FcmBroadcastProcessor.b((Context) first, (Intent) second);
            default:
                WorkResolution resolution = (WorkResolution) first;
                WorkRunner runner = (WorkRunner) second;
                WorkDefinition workSpec = runner.workSpec;
                String workSpecId = runner.workSpecId;
                WorkDefinitionStore workSpecStore = runner.workSpecStore;
                WorkStatus enqueued = WorkStatus.ENQUEUED;
                // reschedule starts true and is cleared by each branch that settles the item.
                // outcome copies it only on the finished and reset paths, so a FailedResolution
                // always returns false.
                boolean reschedule = true;
                boolean outcome = false;
                if (resolution instanceof FinishedResolution) {
                    WorkResult workResult = ((FinishedResolution) resolution).result;
                    WorkStatus state = workSpecStore.getState(workSpecId);
                    ProgressStore progressStore = runner.workDatabase.progressStore();
                    // The state was already read into a local, so running this WorkIdAction (code
                    // 7) cannot change which branch follows.
                    ChannelFactory.runQuery(progressStore.database, false, true, new WorkIdAction(workSpecId, 7));
                    // A null state from the store returns false without touching the item.
                    if (state != null) {
                        if (state == WorkStatus.RUNNING) {
                            if (workResult instanceof SuccessResult) {
                                String tag = WorkRunnerLog.TAG;
                                WorkLogger.get().getClass();
                                // On success, periodic work is reset for its next period. One-off
                                // work is marked SUCCEEDED, its output data is stored and blocked
                                // dependents may be released.
                                if (workSpec.isPeriodic()) {
                                    runner.resetPeriodic();
                                } else {
                                    workSpecStore.setState(WorkStatus.SUCCEEDED, workSpecId);
                                    WorkData outputData = ((SuccessResult) workResult).outputData;
                                    ChannelFactory.runQuery(workSpecStore.database, false, true, new BinaryAction(18, outputData, workSpecId));
                                    runner.clock.getClass();
                                    long currentTimeMillis = System.currentTimeMillis();
                                    DependencyStore dependencyStore = runner.dependencyStore;
                                    for (String dependent : (List<String>) dependencyStore.getDependents(workSpecId)) {
                                        // A dependent is re-enqueued only if it is BLOCKED and the
                                        // WorkIdAction code 2 query returns true. Each released
                                        // dependent gets the same enqueue time, which is read once
                                        // before the loop.
                                        if (workSpecStore.getState(dependent) == WorkStatus.BLOCKED && ((Boolean) ChannelFactory.runQuery(dependencyStore.database, true, false, new WorkIdAction(dependent, 2))).booleanValue()) {
                                            String dependentTag = WorkRunnerLog.TAG;
                                            WorkLogger.get().getClass();
                                            workSpecStore.setState(enqueued, dependent);
                                            workSpecStore.setLastEnqueueTime(dependent, currentTimeMillis);
                                        }
                                    }
                                }
                                reschedule = false;
                            } else if (workResult instanceof RetryResult) {
                                String tag = WorkRunnerLog.TAG;
                                WorkLogger.get().getClass();
                                runner.reschedule(-256);
                            } else {
                                String tag = WorkRunnerLog.TAG;
                                WorkLogger.get().getClass();
                                if (workSpec.isPeriodic()) {
                                    runner.resetPeriodic();
                                } else {
                                    runner.setFailed(workResult);
                                }
                                reschedule = false;
                            }
                        } else if (!state.isFinished()) {
                            runner.reschedule(-512);
                        } else {
                            reschedule = false;
                        }
                    } else {
                        reschedule = false;
                    }
                    outcome = reschedule;
                } else if (resolution instanceof FailedResolution) {
                    runner.setFailed(((FailedResolution) resolution).result);
                } else {
                    // A resolution outside the three handled types goes to
                    // ErrorHandler.unmatchedBranch. If that call returns, the result is null, not
                    // a Boolean.
                    if (!(resolution instanceof ResetResolution)) {
                        ErrorHandler.unmatchedBranch();
                        return null;
                    }
                    int stopReason = ((ResetResolution) resolution).stopReason;
                    // areEqual treats a null rescheduleFlag like FALSE, so only an explicit TRUE
                    // reschedules through the runner with the stop reason.
                    if (Intrinsics.areEqual(workSpec.rescheduleFlag, Boolean.TRUE)) {
                        String tag = WorkRunnerLog.TAG;
                        WorkLogger.get().getClass();
                        runner.reschedule(stopReason);
                    } else {
                        WorkStatus state = workSpecStore.getState(workSpecId);
                        // Without the flag, an unfinished item goes straight back to ENQUEUED,
                        // keeps its stop reason and has its schedule marked -1, returning true. A
                        // missing or finished state returns false.
                        if (state != null && !state.isFinished()) {
                            String tag = WorkRunnerLog.TAG;
                            WorkLogger logger = WorkLogger.get();
                            state.toString();
                            logger.getClass();
                            workSpecStore.setState(enqueued, workSpecId);
                            workSpecStore.setStopReason(stopReason, workSpecId);
                            workSpecStore.markScheduled(workSpecId, -1L);
                        } else {
                            String tag = WorkRunnerLog.TAG;
                            WorkLogger logger = WorkLogger.get();
                            Objects.toString(state);
                            logger.getClass();
                            reschedule = false;
                        }
                    }
                    outcome = reschedule;
                }
                return Boolean.valueOf(outcome);
        }
    }
}
