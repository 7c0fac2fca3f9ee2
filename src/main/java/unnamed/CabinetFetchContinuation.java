/*
 * Runs one Kotlin suspend block that returns either the payment methods (mode 0) or the balance
 * (any other mode) from the cabinet API. invoke makes a fresh instance bound to the given
 * completion through create, then runs it with Unit. invokeSuspend first rethrows a failed
 * incoming result, then makes the single API call and returns its value.
 */
package unnamed;

import com.belvetec.ang.cabinet.CabinetApi;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class CabinetFetchContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Chooses the API call: 0 fetches payment methods and any other value fetches the balance.
     */
    public final int mode;
    public final CabinetApi api;

    @Override
    public final Object invoke(Object scopeArg, Object completionArg) {
        Unit unit = Unit.INSTANCE;
        CoroutineScope scope = (CoroutineScope) scopeArg;
        Continuation continuation = (Continuation) completionArg;
        switch (mode) {
            case 0:
                return ((CabinetFetchContinuation) create(scope, continuation)).invokeSuspend(unit);
            default:
                return ((CabinetFetchContinuation) create(scope, continuation)).invokeSuspend(unit);
        }
    }

    public CabinetFetchContinuation(CabinetApi api, Continuation completion, int mode) {
        // Arity 2 matches the (scope, completion) pair that invoke receives.
        super(2, completion);
        this.mode = mode;
        this.api = api;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        switch (mode) {
            case 0:
                return new CabinetFetchContinuation(api, completion, 0);
            default:
                // Any non-zero mode becomes 1 here, which still selects the balance call.
                return new CabinetFetchContinuation(api, completion, 1);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (mode) {
            case 0:
                ResultKt.throwOnFailure(result);
                return api.getPaymentMethods();
            default:
                ResultKt.throwOnFailure(result);
                return api.getBalance();
        }
    }
}
