/*
 * Function callback that passes an ActionResponse, along with the stored SessionState, to an
 * ActionTarget. Variant 0 reports it through onResult and any other variant through onError; Unit
 * is returned in both cases.
 */
package unnamed;

public final class ActionCallback implements Function1 {
    public final ActionTarget target;
    public final int variant;
    public final SessionState request;

    public ActionCallback(ActionTarget target, SessionState request, int variant) {
        this.variant = variant;
        this.target = target;
        this.request = request;
    }

    @Override
    public final Object invoke(Object value) {
        int variant = this.variant;
        Unit unit = Unit.INSTANCE;
        SessionState request = this.request;
        ActionTarget target = this.target;
        ActionResponse response = (ActionResponse) value;
        switch (variant) {
            case 0:
                // getClass() throws NullPointerException on a null response before the target is
                // reached.
                response.getClass();
                target.onResult(request, response);
                return unit;
            default:
                response.getClass();
                target.onError(request, response);
                return unit;
        }
    }
}
