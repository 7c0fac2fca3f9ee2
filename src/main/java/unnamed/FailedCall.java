/*
 * A call plan that has already failed. Both timeout() and result() return one PlanResult built
 * from the error, and isCanceled is false. retry, cancel and execute throw IllegalStateException.
 */
package unnamed;

public final class FailedCall implements CallPlan {
    public final PlanResult timeout;

    public FailedCall(Throwable error) {
        // Built once in the constructor, so repeated timeout() and result() calls return the same
        // object.
        this.timeout = new PlanResult(this, error, 2);
    }

    @Override // unnamed.CallPlan
    public final CallPlan retry() {
        throw new IllegalStateException("unexpected retry");
    }

    @Override // unnamed.CallPlan
    public final PlanResult timeout() {
        return this.timeout;
    }

    @Override // unnamed.CallPlan
    public final void cancel() {
        throw new IllegalStateException("unexpected cancel");
    }

    @Override // unnamed.CallPlan
    public final PrimaryRoot execute() {
        throw new IllegalStateException("unexpected call");
    }

    @Override // unnamed.CallPlan
    public final boolean isCanceled() {
        return false;
    }

    @Override // unnamed.CallPlan
    public final PlanResult result() {
        return this.timeout;
    }
}
