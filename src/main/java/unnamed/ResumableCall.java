/*
 * Suspension state for ContinuationState.execute. The fields keep the locals and the step label
 * across suspension points, and invokeSuspend re-enters execute with this object.
 */
package unnamed;

public final class ResumableCall extends BaseContinuation {
   public ContinuationState owner;
   public JobHandle job;
   public Object frame;
   public Object pending;
   public ValueRef ref0;
   public ValueRef ref1;
   public ValueRef ref2;
   public ValueRef ref3;
   public Object result;
   public int label;
   public final ContinuationState this$0;

   public ResumableCall(ContinuationState outer, BaseContinuation completion) {
      super(completion);
      this.this$0 = outer;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit marks the label as a resume, so execute continues from the saved fields. That
      // is why its other arguments are passed as null.
      this.label |= Integer.MIN_VALUE;
      return ContinuationState.execute(this.this$0, null, null, null, null, this);
   }
}
