/*
 * Receives a one-shot result over Binder and resumes a continuation with it. asInterface returns
 * the local object when the binder is in the same process and otherwise wraps the remote binder in
 * a proxy. onTransact checks the interface token on call transactions and answers descriptor
 * queries. Code 1 goes to onSuccess with a byte array, and code 2 goes to onFailure with a
 * message. onFailure wraps the message in a RuntimeException inside a failure result before
 * resuming.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class ContinuationStub extends Binder implements IResultCallback {
    public final ResultContinuation continuation;

    public ContinuationStub(ResultContinuation resultContinuation) {
        this.continuation = resultContinuation;
        // Registering under the descriptor lets queryLocalInterface return this object to callers
        // in the same process.
        attachInterface(this, IResultCallback.DESCRIPTOR);
    }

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
    public final void onSuccess(byte[] bytes) {
        this.continuation.resumeWith(bytes);
    }

    @Override
    public final void onFailure(String message) {
        this.continuation.resumeWith(new FailureResult(new RuntimeException(message)));
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Only call transactions carry the interface token, so system codes such as the descriptor
        // query skip the check.
        if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface(IResultCallback.DESCRIPTOR);
        }
        // 1598968902 is the interface-descriptor query code.
        if (code == IBinder.INTERFACE_TRANSACTION) {
            reply.writeString(IResultCallback.DESCRIPTOR);
            return true;
        } else if (code == 1) {
            onSuccess(data.createByteArray());
            return true;
        } else if (code == 2) {
            onFailure(data.readString());
            return true;
        } else {
            // Any other code falls back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
