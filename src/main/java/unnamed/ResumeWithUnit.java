/*
 * Callback that ignores its cause argument, resumes the held continuation with Unit and returns
 * Unit itself.
 */
package unnamed;

public final class ResumeWithUnit implements SingleArgFunction {
   public final PendingContinuation continuation;

   public ResumeWithUnit(PendingContinuation continuation) {
      this.continuation = continuation;
   }

   @Override
   public final Object invoke(Object cause) {
      this.continuation.resumeWith(UnitValue.INSTANCE);
      return UnitValue.INSTANCE;
   }
}
