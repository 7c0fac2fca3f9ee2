/*
 * Coroutine continuation frame that holds the locals of FailoverManager.runFailover across
 * suspensions: context, callback, iterator, indexes, flags, a pending item and the result list. On
 * resumption it stores the delivered value and calls runFailover again with itself as the
 * continuation, and the routine reads its earlier state back from these fields.
 */
package unnamed;

import android.content.Context;

import com.belvetec.ang.dto.ProfileItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;

public final class ProfileImportContinuation extends ContinuationImpl {
    public Context context;
    public Function2 callback;
    public long endIndex;
    public long timestamp;
    public Iterator iterator;
    public boolean primaryFlag;
    public boolean secondaryFlag;
    public List owner;
    public ProfileItem pending;
    public ArrayList result;
    public Object resumeResult;
    public String startIndex;
    public int state;

    public ProfileImportContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        // Stored before re-entry so the routine can read the delivered value; setting
        // Integer.MIN_VALUE sets only the top bit of state and leaves the lower bits as they were.
        this.resumeResult = value;
        // Flag the call as a resumption before re-entering it.
        this.state |= Integer.MIN_VALUE;
        // The first two arguments are null because the routine's earlier values live in this
        // frame.
        return FailoverManager.runFailover(null, null, this);
    }
}
