package unnamed;

/**
 * Routes a response to the target: variant 0 as a result, any other variant as an error, both with
 * the captured session.
 */
public final class ActionCallback implements Function1 {
    public final ActionTarget target;
    public final int variant;
    public final SessionState request;

    public ActionCallback(ActionTarget actionTarget, SessionState sessionState, int i) {
        this.variant = i;
        this.target = actionTarget;
        this.request = sessionState;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.variant;
        Unit unit = Unit.INSTANCE;
        SessionState sessionState = this.request;
        ActionTarget actionTarget = this.target;
        ActionResponse actionResponse = (ActionResponse) obj;
        switch (i) {
            case 0:
                // Fails with NullPointerException on a null response before the target is called.
                actionResponse.getClass();
                actionTarget.onResult(sessionState, actionResponse);
                return unit;
            default:
                actionResponse.getClass();
                actionTarget.onError(sessionState, actionResponse);
                return unit;
        }
    }
}
