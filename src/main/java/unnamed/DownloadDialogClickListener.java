package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Toast;

import com.belvetec.ang.cabinet.AdminServersActivity;
import com.belvetec.ang.cabinet.AdminUserCardActivity;
import com.belvetec.ang.cabinet.FontScaleBaseActivity;
import com.belvetec.ang.cabinet.UpdateChecker;
import com.belvetec.ang.tv.TvMainActivity;

import java.io.File;
import java.util.concurrent.TimeUnit;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;

import okhttp3.OkHttpClient;

/**
 * Mode picks the handler: 0 node action, 1 user action, 2 text input, anything else the update
 * download.
 */
public final class DownloadDialogClickListener implements DialogInterface.OnClickListener {

    public final int mode;

    public final KeyEvent.Callback target;

    public final Object payload;

    public final String text;

    public DownloadDialogClickListener(FontScaleBaseActivity activity, String str, String str2, int i) {
        this.mode = i;
        this.target = activity;
        this.text = str;
        this.payload = str2;
    }

    /**
     * This form always uses mode 2, so target must be the EditText and payload the activity.
     */
    public DownloadDialogClickListener(EditText editText, AdminUserCardActivity adminUserCardActivity, String str) {
        this.mode = 2;
        this.target = editText;
        this.payload = adminUserCardActivity;
        this.text = str;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        String str = this.text;
        Object obj = this.payload;
        KeyEvent.Callback callback = this.target;
        switch (this.mode) {
            case 0:
                AdminServersActivity.onNodeActionConfirmed((AdminServersActivity) callback, str, (String) obj, dialogInterface, i);
                return;
            case 1:
                AdminUserCardActivity.onUserActionConfirmed((AdminUserCardActivity) callback, str, (String) obj, dialogInterface, i);
                return;
            case 2:
                AdminUserCardActivity.onInputConfirmed((EditText) callback, (AdminUserCardActivity) obj, str, dialogInterface, i);
                return;
            default:
                TvMainActivity tvMainActivity = (TvMainActivity) callback;
                String version = (String) obj;
                String[] monthNames = UpdateChecker.MONTH_NAMES;
                Context applicationContext = tvMainActivity.getApplicationContext();
                File file = new File(applicationContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), StringFormat.concat("FastConnect_", version, ".apk"));
                // An already verified APK is opened directly and no download is started.
                File verifiedApkFile = UpdateChecker.getVerifiedApkFile(applicationContext, version);
                if (verifiedApkFile != null) {
                    Toast.makeText(applicationContext, "Открываю установщик…", 0).show();
                    UpdateChecker.openInstaller(applicationContext, verifiedApkFile);
                    return;
                }
                // A leftover file with the same name is removed so the download starts fresh.
                if (file.exists()) {
                    file.delete();
                }
                // Creates the downloads directory if it is absent; a null parent is skipped.
                File parentFile = file.getParentFile();
                if (parentFile != null) {
                    parentFile.mkdirs();
                }
                Toast.makeText(applicationContext, "Загрузка обновления началась…", 0).show();
                OkHttpClient.Builder dnsClientBuilder = new OkHttpClient.Builder();
                TimeUnit timeUnit = TimeUnit.SECONDS;
                // Allows 20 seconds to connect and 60 seconds each to read and write, following
                // redirects that include a switch between HTTP and HTTPS.
                dnsClientBuilder.connectTimeout(20L, timeUnit);
                dnsClientBuilder.readTimeout(60L, timeUnit);
                dnsClientBuilder.writeTimeout(60L, timeUnit);
                dnsClientBuilder.followRedirects(true);
                dnsClientBuilder.followSslRedirects(true);
                OkHttpClient dohClient = new OkHttpClient(dnsClientBuilder);
                MainCoroutineDispatcher mainDispatcher = Dispatchers.getMain();
                // The download runs as a coroutine, so the click handler returns at once.
                CoroutineBuildersKt.launch(CoroutineScopeKt.CoroutineScope(EmptyCoroutineContext.INSTANCE), null, null, new UpdateDownloadCoroutine(this.text, dohClient, file, applicationContext, version, null), 3);
                return;
        }
    }
}
