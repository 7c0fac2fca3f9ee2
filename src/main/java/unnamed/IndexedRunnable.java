package unnamed;

import android.app.Activity;
import android.view.View;

import com.belvetec.ang.R;

/**
 * First focus of the TV server list, posted until after layout: 14 puts it on "refresh" (the
 * list is empty), 15 on the given tile.
 */
public final class IndexedRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public IndexedRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 14) {
            ((Activity) target).findViewById(R.id.tv_nav_refresh).requestFocus();
        } else {
            ((View) target).requestFocus();
        }
    }
}
