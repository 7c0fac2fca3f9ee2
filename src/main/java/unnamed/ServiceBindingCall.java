/*
 * Suspension state for BindServiceHelper.awaitBinding, keeping the service interface, binder,
 * reference and step label across suspension. invokeSuspend stores the result, sets the label's
 * sign bit and calls awaitBinding again with null arguments, so it resumes from this object.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

import kotlin.coroutines.Continuation;

public final class ServiceBindingCall extends BaseContinuation {
   public IInterface service;
   public ValueRef ref;
   public IBinder binder;
   public Object result;
   public int label;

   public ServiceBindingCall(Continuation completion) {
      super(completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return BindServiceHelper.awaitBinding(null, null, this);
   }
}
