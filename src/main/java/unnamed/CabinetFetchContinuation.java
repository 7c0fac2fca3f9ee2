package unnamed;

import com.belvetec.ang.cabinet.CabinetApi;

/**
 * Coroutine body for two cabinet calls: mode 0 fetches payment methods, any other mode the
 * balance.
 */
public final class CabinetFetchContinuation extends SuspendLambdaBase implements SuspendFunction2 {
    public final int mode;
    public final CabinetApi api;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        UnitValue unit = UnitValue.INSTANCE;
        Scope scope = (Scope) obj;
        CoKt continuation = (CoKt) obj2;
        switch (mode) {
            case 0:
                // Both branches create a fresh copy that keeps this mode, then start it with Unit.
                return ((CabinetFetchContinuation) create(scope, continuation)).invokeSuspend(unit);
            default:
                return ((CabinetFetchContinuation) create(scope, continuation)).invokeSuspend(unit);
        }
    }

    public CabinetFetchContinuation(CabinetApi cabinetApi, CoKt coKt, int i) {
        super(2, coKt);
        this.mode = i;
        this.api = cabinetApi;
    }

    @Override
    public final CoKt create(Object obj, CoKt coKt) {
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
                RuntimeUtils.throwOnFailure(obj);
                return api.getPaymentMethods();
            default:
                RuntimeUtils.throwOnFailure(obj);
                return api.getBalance();
        }
    }
}
