package unnamed;

/**
 * Saved state of a LoginRepository.login call, which keeps its locals across suspension points.
 */
public final class SuspendContinuation extends BaseContinuation {

    public LoginRepository repository;

    public LoginRequest request;

    public JobHandle jobHandle;

    public StepState state;

    public ApiResponse response;

    public Object result;

    public int label;

    public final LoginRepository owner;

    public SuspendContinuation(LoginRepository loginRepository, BaseContinuation completion) {
        super(completion);
        this.owner = loginRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        int i = this.label;
        this.result = obj;
        // The sign bit tells the suspend function that it is being resumed.
        this.label = i | ((int) 2147483648L);
        // The request is passed as null; login reads its saved state from this continuation.
        return LoginRepository.login(this.owner, null, this);
    }
}
