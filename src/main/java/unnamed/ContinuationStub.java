package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback that resumes a continuation with the bytes on success or with a failure result.
 */
public final class ContinuationStub extends Binder implements IResultCallback {
    public final ResultContinuation continuation;

    public ContinuationStub(ResultContinuation resultContinuation) {
        this.continuation = resultContinuation;
        attachInterface(this, IResultCallback.DESCRIPTOR);
    }

    /**
     * Same-process binders give the local object; remote ones are wrapped in a proxy.
     */
    public static IResultCallback asInterface(IBinder iBinder) {
        IInterface result;
        if (iBinder == null) {
            return null;
        }
        IInterface local = iBinder.queryLocalInterface(IResultCallback.DESCRIPTOR);
        if (local != null && (local instanceof IResultCallback)) {
            result = local;
        } else {
            ResultCallbackProxy proxy = new ResultCallbackProxy();
            proxy.remote = iBinder;
            result = proxy;
        }
        return (IResultCallback) result;
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final void onSuccess(byte[] bArr) {
        this.continuation.resumeWith(bArr);
    }

    @Override
    public final void onFailure(String str) {
        // The failure message is wrapped in a RuntimeException so the continuation resumes with a
        // failure.
        this.continuation.resumeWith(new FailureResult(new RuntimeException(str)));
    }

    @Override
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // Only user transaction codes from 1 to 16777215 must carry the interface token.
        if (i >= 1 && i <= 16777215) {
            parcel.enforceInterface(IResultCallback.DESCRIPTOR);
        }
        // 1598968902 is the interface-descriptor query code.
        if (i == 1598968902) {
            parcel2.writeString(IResultCallback.DESCRIPTOR);
            return true;
        } else if (i == 1) {
            onSuccess(parcel.createByteArray());
            return true;
        } else if (i == 2) {
            onFailure(parcel.readString());
            return true;
        } else {
            // Unknown codes go to Binder's default handling.
            return super.onTransact(i, parcel, parcel2, i2);
        }
    }
}
