/*
 * Implements Function0 as a provider whose invoke behaviour depends on the integer kind, casting
 * the stored value to whatever that kind expects. Several kinds call a static factory or callback
 * on a FastConnect activity and return its result. Kind 24 builds a CabinetApi from a
 * TvMainActivity's application context, and kind 25 binds three TV tab rows. Kinds 12 and 22, and
 * every kind without a case, hand back the stored value unchanged. Any Throwable raised along the
 * way is rethrown as it is, without wrapping.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.lifecycle.CoroutineLiveData;
import androidx.lifecycle.SavedStateHandlesProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.work.Worker;

import com.belvetec.ang.R;
import com.belvetec.ang.cabinet.CabinetApi;
import com.belvetec.ang.cabinet.FastConnectDeviceLimitActivity;
import com.belvetec.ang.cabinet.FastConnectLegalActivity;
import com.belvetec.ang.cabinet.FastConnectLoginsActivity;
import com.belvetec.ang.cabinet.FastConnectNotificationsActivity;
import com.belvetec.ang.cabinet.FastConnectServersActivity;
import com.belvetec.ang.cabinet.FastConnectWhatsNewActivity;
import com.belvetec.ang.tv.TvMainActivity;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ProviderFactory implements Function0 {

    public final Object value;

    public final int kind;

    public ProviderFactory(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public Object invoke() {
        try {
            int kind = this.kind;
            Unit unit = Unit.INSTANCE;
            Object value = this.value;
            // If the value does not match the cast for its kind, a ClassCastException comes out of
            // invoke through the catch below.
            switch (kind) {
                case 5:
                    return FastConnectDeviceLimitActivity.onSlotBought((FastConnectDeviceLimitActivity) value);
                case 6:
                    return FastConnectLegalActivity.createApi((FastConnectLegalActivity) value);
                case 7:
                    return FastConnectLoginsActivity.createApi((FastConnectLoginsActivity) value);
                case 8:
                    return FastConnectNotificationsActivity.createApi((FastConnectNotificationsActivity) value);
                case 9:
                    return FastConnectServersActivity.onMeasureRequested((FastConnectServersActivity) value);
                case 10:
                    return FastConnectWhatsNewActivity.provideHighlights((FastConnectWhatsNewActivity) value);
                case 12:
                    return (List) value;
                case 22:
                    // Kind 22 exits the switch and returns value.
                    break;
                case 24: {
                    Context context = (TvMainActivity) value;
                    // requireNonNull throws NullPointerException before the CabinetApi is built if
                    // the application context is null.
                    return new CabinetApi(Objects.requireNonNull(context.getApplicationContext()));
                }
                case 25: {
                    TabRowBinder binder = (TabRowBinder) value;
                    // Only the third tab gets Boolean.TRUE and the first two get FALSE; the case
                    // returns Unit because its effect is the binding itself.
                    binder.bind(R.id.tv_tab1, R.id.tv_tab1_icon, R.id.tv_tab1_label, Boolean.FALSE);
                    binder.bind(R.id.tv_tab2, R.id.tv_tab2_icon, R.id.tv_tab2_label, Boolean.FALSE);
                    binder.bind(R.id.tv_tab3, R.id.tv_tab3_icon, R.id.tv_tab3_label, Boolean.TRUE);
                    return unit;
                }
            }
            return value;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased at runtime, so this cast does nothing and the original Throwable escapes;
        // the RuntimeException return type only lets callers write throw for flow analysis.
        throw (T) thrown;
    }
}
