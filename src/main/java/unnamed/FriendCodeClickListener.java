/*
 * Click listener for the friend-code activity. An index fixed at construction picks one of three
 * static handlers: 0 calls onApplyClick, 1 calls onSkipClick and any other value calls
 * onDoneClick. The clicked view is passed on unchanged.
 */
package unnamed;

import android.view.View;

import com.belvetec.ang.cabinet.FastConnectFriendCodeActivity;

public final class FriendCodeClickListener
implements View.OnClickListener {
    public final int index;
    public final FastConnectFriendCodeActivity activity;

    public FriendCodeClickListener(FastConnectFriendCodeActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int index = this.index;
        FastConnectFriendCodeActivity activity = this.activity;
        switch (index) {
            case 0: {
                FastConnectFriendCodeActivity.onApplyClick(activity, view);
                break;
            }
            case 1: {
                FastConnectFriendCodeActivity.onSkipClick(activity, view);
                break;
            }
            // Any index other than 0 or 1, negatives included, reaches onDoneClick.
            default: {
                FastConnectFriendCodeActivity.onDoneClick(activity, view);
            }
        }
    }
}
