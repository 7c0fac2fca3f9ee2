package unnamed;

/**
 * Holds the resume state: result is the value passed back in, and label tracks the suspension
 * point reached.
 */
public final class EmitterContinuation extends BaseContinuation {
	public Object result;
	public Emitter source;
	public int label;

	@Override
	public final Object invokeSuspend(Object result) {
		this.result = result;
		// Marks the continuation as resumed before re-entering the suspend function
		this.label |= Integer.MIN_VALUE;
		return jr0.k(null, null, this);
	}

	public EmitterContinuation(Continuation continuation) {
		super(continuation);
	}
}
