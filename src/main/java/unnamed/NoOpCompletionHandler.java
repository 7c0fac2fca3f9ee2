/*
 * Completion node for a job parent whose onFailure ignores the cause, so failures that reach it
 * have no effect.
 */
package unnamed;

public final class NoOpCompletionHandler extends CompletionNode implements FailureHandler {
    public NoOpCompletionHandler(JobParent jobSupport) {
        super(jobSupport);
    }

    @Override // unnamed.FailureHandler
    public final void onFailure(Throwable cause) {
    }
}
