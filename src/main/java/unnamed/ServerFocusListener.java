package unnamed;

import android.view.View;
import android.widget.TextView;

import com.belvetec.ang.R;
import com.belvetec.ang.tv.TvServerListActivity;

/** A server tile of the TV list: while it has focus, the header's tag says what OK does. */
public final class ServerFocusListener implements View.OnFocusChangeListener {
    public final TvServerListActivity activity;
    public final String remarks;

    public ServerFocusListener(TvServerListActivity activity, String remarks) {
        this.activity = activity;
        this.remarks = remarks;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            ((TextView) activity.findViewById(R.id.tv_refresh_tag))
                    .setText("OK — " + TvServerListActivity.removeFlagPrefix(remarks));
        }
    }
}
