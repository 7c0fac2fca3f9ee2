/*
 * Keeps the saved locals and resume point of a suspending operation between suspensions.
 * invokeSuspend stores the resumed result, marks the label and calls the owner's process method
 * again, with this object as the continuation.
 */
package unnamed;

public final class ContinuationState extends BaseContinuation {

    public SuspendingOperation operation;

    public ComponentRegistry registry;

    public JobHandle jobHandle;

    public Object value;

    public ScopeHandle scopeHandle;

    public StepState state;

    public int index;

    public Object result;

    public int label;

    public final SuspendingOperation owner;

    public ContinuationState(SuspendingOperation owner, BaseContinuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Example: a saved label of 2 becomes 2 | 0x80000000, a negative number whose low bits
        // still hold 2, the point to resume at.
        int previous = this.label;
        this.result = result;
        // The sign bit tells the suspend function that it is being resumed.
        this.label = previous | Integer.MIN_VALUE;
        return this.owner.process(null, null, null, null, null, this);
    }
}
