package unnamed;

import com.belvetec.ang.R;
import com.belvetec.ang.cabinet.CabinetApi;
import com.belvetec.ang.tv.TvServerListActivity;

import kotlin.jvm.functions.Function0;

/**
 * Lazy values of the TV server list: 0 the monospace font, 1 the font of figures (ping, badge),
 * 2 its cabinet API client.
 */
public final class LazyInitializer implements Function0<Object> {
    public final TvServerListActivity activity;
    public final int kind;

    public LazyInitializer(TvServerListActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0:
                return FontLoader.load(R.font.jb_mono, activity);
            case 1:
                return FontLoader.load(R.font.figures_mono, activity);
            default:
                return new CabinetApi(activity.getApplicationContext());
        }
    }
}
