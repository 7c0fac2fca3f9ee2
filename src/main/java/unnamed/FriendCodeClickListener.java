package unnamed;

import android.view.View;

import com.belvetec.ang.cabinet.FastConnectFriendCodeActivity;

/**
 * index picks the button: 0 apply, 1 skip, any other value done.
 */
public final class FriendCodeClickListener
implements View.OnClickListener {
    public final int index;
    public final FastConnectFriendCodeActivity activity;

    public FriendCodeClickListener(FastConnectFriendCodeActivity fastConnectFriendCodeActivity, int i) {
        this.index = i;
        this.activity = fastConnectFriendCodeActivity;
    }

    @Override
    public final void onClick(View view) {
        int n = this.index;
        FastConnectFriendCodeActivity fastConnectFriendCodeActivity = this.activity;
        switch (n) {
            case 0: {
                FastConnectFriendCodeActivity.onApplyClick(fastConnectFriendCodeActivity, view);
                break;
            }
            case 1: {
                FastConnectFriendCodeActivity.onSkipClick(fastConnectFriendCodeActivity, view);
                break;
            }
            // Every index above 1 falls through to done.
            default: {
                FastConnectFriendCodeActivity.onDoneClick(fastConnectFriendCodeActivity, view);
            }
        }
    }
}
