/*
 * Continuation for SuspendFunction.execute: resuming stores the incoming value in result, sets the
 * sign bit of label and calls owner.execute again with this same object.
 */
package unnamed;

public final class ExecuteContinuation extends BaseContinuation {
    public final SuspendFunction owner;
    public Object result;
    public int label;
    public ContinuationState pendingState;
    public SuspendFunction pendingOwner;

    public ExecuteContinuation(SuspendFunction owner, BaseContinuation base) {
        super(base);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object v) {
        this.result = v;
        this.label |= Integer.MIN_VALUE;
        return this.owner.execute(this);
    }
}
