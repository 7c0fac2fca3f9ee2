/*
 * Continuation object that, when resumed, saves the value in result, sets the sign bit of label
 * and re-enters FailoverManager.doSwitch with itself as the continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendingContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final FailoverManager owner;

    public SuspendingContinuation(FailoverManager failoverManager, Continuation baseContinuation) {
        super(baseContinuation);
        this.owner = failoverManager;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        // OR with Integer.MIN_VALUE sets only the top bit and leaves label's lower bits unchanged.
        this.label |= Integer.MIN_VALUE;
        return this.owner.doSwitch(null, null, null, null, false, this);
    }
}
