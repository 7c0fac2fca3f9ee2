/*
 * When the watched binder dies, resumes resumeTarget with a FailureResult wrapping a
 * RuntimeException, so the waiting side gets a failure instead of a value.
 */
package unnamed;

import android.os.IBinder;

public final class BinderDeathContinuation implements IBinder.DeathRecipient {
    public final ResumeTarget resumeTarget;

    public BinderDeathContinuation(ResumeTarget resumeTarget) {
        this.resumeTarget = resumeTarget;
    }

    @Override // android.os.IBinder.DeathRecipient
    public final void binderDied() {
        this.resumeTarget.resumeWith(new FailureResult(new RuntimeException("Binder died")));
    }
}
