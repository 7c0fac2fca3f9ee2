package unnamed;

import android.content.Context;

import com.belvetec.ang.dto.ProfileItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Saved state of a suspended runFailover call; fields hold locals across resumptions.
 */
public final class ProfileImportContinuation extends ft {
    public Context context;
    public ge0 callback;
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

    public ProfileImportContinuation(et continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.resumeResult = obj;
        // Flag the call as a resumption before re-entering it.
        this.state |= Integer.MIN_VALUE;
        // The null arguments are taken from this saved state on resumption.
        return FailoverManager.runFailover(null, null, this);
    }
}
