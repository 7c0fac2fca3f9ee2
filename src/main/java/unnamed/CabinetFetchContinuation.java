package unnamed;

import com.belvetec.ang.cabinet.CabinetApi;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body for two cabinet calls: mode 0 fetches payment methods, any other mode the
 * balance.
 */
public final class CabinetFetchContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int mode;
    public final CabinetApi api;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Unit unit = Unit.INSTANCE;
        CoroutineScope scope = (CoroutineScope) obj;
        Continuation continuation = (Continuation) obj2;
        switch (mode) {
            case 0:
                // Both branches create a fresh copy that keeps this mode, then start it with Unit.
                return ((CabinetFetchContinuation) create(scope, continuation)).invokeSuspend(unit);
            default:
                return ((CabinetFetchContinuation) create(scope, continuation)).invokeSuspend(unit);
        }
    }

    public CabinetFetchContinuation(CabinetApi cabinetApi, Continuation coKt, int i) {
        super(2, coKt);
        this.mode = i;
        this.api = cabinetApi;
    }

    @Override
    public final Continuation create(Object obj, Continuation coKt) {
        switch (mode) {
            case 0:
                return new CabinetFetchContinuation(api, coKt, 0);
            default:
                return new CabinetFetchContinuation(api, coKt, 1);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (mode) {
            case 0:
                // Rethrows a failure passed in as the resume value before calling the api.
                ResultKt.throwOnFailure(obj);
                return api.getPaymentMethods();
            default:
                ResultKt.throwOnFailure(obj);
                return api.getBalance();
        }
    }
}
