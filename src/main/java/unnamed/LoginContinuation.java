/*
 * Keeps the state of the suspending login call between suspensions. On resume it stores the
 * result, marks the label and calls LoginRepository.login again, with this object as the
 * continuation.
 */
package unnamed;

public final class LoginContinuation extends BaseContinuation {

    public LoginRepository repository;

    public LoginRequest request;

    public JobHandle jobHandle;

    public StepState state;

    public ApiResponse response;

    public Object result;

    public int label;

    public final LoginRepository owner;

    public LoginContinuation(LoginRepository owner, BaseContinuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Example: label 1 becomes 1 | Integer.MIN_VALUE, a negative value whose low bits still
        // hold 1.
        int label = this.label;
        this.result = result;
        // The sign bit tells the suspend function that it is being resumed.
        this.label = label | Integer.MIN_VALUE;
        return LoginRepository.login(this.owner, null, this);
    }
}
