package unnamed;

public final class SuspendingContinuation extends BaseContinuation {
    public Object result;
    public int label;
    public final FailoverManager owner;

    public SuspendingContinuation(FailoverManager failoverManager, BaseContinuation baseContinuation) {
        super(baseContinuation);
        this.owner = failoverManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label and keeps the other bits, then re-enters doSwitch with null
        // arguments and this continuation.
        this.label |= 0x80000000;
        return this.owner.doSwitch(null, null, null, null, false, this);
    }
}
