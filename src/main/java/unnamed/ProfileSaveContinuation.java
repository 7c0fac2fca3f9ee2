/*
 * Coroutine continuation frame for a suspending call to FailoverManager.checkAndFailover, and the
 * resume path re-enters that function with this frame. The fields hold state kept across
 * suspension.
 */
package unnamed;

import android.content.Context;

import com.belvetec.ang.dto.ProfileItem;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProfileSaveContinuation extends ContinuationImpl {
    public Context context;
    public String name;
    public ProfileItem profile;
    public boolean forceRefresh;
    public boolean useCache;
    public boolean allowRetry;
    public int retryCount;
    public int maxRetries;
    public long startTime;
    public long endTime;
    public Object result;
    public int resultState;

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        // Setting the sign bit of resultState marks the frame as resuming, so the suspending
        // function reuses it instead of creating a new frame.
        this.resultState |= Integer.MIN_VALUE;
        return FailoverManager.checkAndFailover(null, false, this);
    }

    public ProfileSaveContinuation(Continuation continuation) {
        super(continuation);
    }
}
