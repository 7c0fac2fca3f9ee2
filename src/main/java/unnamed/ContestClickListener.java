/*
 * Routes a click on the contests screen to one of three static handlers of the contests activity.
 * The mode fixed at construction picks the handler. The handler receives the list, the index
 * holder and the activity stored here, plus the clicked view.
 */
package unnamed;

import android.view.View;

import com.belvetec.ang.cabinet.FastConnectContestsActivity;

import java.util.List;

public final class ContestClickListener implements View.OnClickListener {

    public final int mode;

    public final List items;

    public final PickedIndex counter;

    public final FastConnectContestsActivity activity;

    public ContestClickListener(List list, PickedIndex readCounter, FastConnectContestsActivity fastConnectContestsActivity, int i) {
        this.mode = i;
        this.items = list;
        this.counter = readCounter;
        this.activity = fastConnectContestsActivity;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 goes to the item handler and 1 to the action handler; any other value goes to the
        // info handler.
        switch (this.mode) {
            case 0:
                FastConnectContestsActivity.onContestItemClick(this.items, this.counter, this.activity, view);
                break;
            case 1:
                FastConnectContestsActivity.onContestActionClick(this.items, this.counter, this.activity, view);
                break;
            default:
                FastConnectContestsActivity.onContestInfoClick(this.items, this.counter, this.activity, view);
                break;
        }
    }
}
