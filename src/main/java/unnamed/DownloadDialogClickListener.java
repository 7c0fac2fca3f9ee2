/*
 * Handles a dialog button click in a way chosen by mode: two admin confirmations, an admin
 * text-input confirmation and, for any other mode, an app update on the TV screen. The update path
 * opens the installer at once when a verified APK for the version exists. Otherwise it clears the
 * target file in the app's external downloads folder and shows a toast. It then builds an HTTP
 * client and launches a coroutine that downloads into that file.
 */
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
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;

import okhttp3.OkHttpClient;

public final class DownloadDialogClickListener implements DialogInterface.OnClickListener {

    public final int mode;

    public final KeyEvent.Callback target;

    public final Object payload;

    public final String text;

    /**
     * Modes 0 and 1 hand both strings to admin handlers; any other value selects the update path,
     * where payload is the version and text is passed to the download coroutine.
     */
    public DownloadDialogClickListener(FontScaleBaseActivity activity, String text, String payload, int mode) {
        this.mode = mode;
        this.target = activity;
        this.text = text;
        this.payload = payload;
    }

    /**
     * This constructor always selects mode 2, keeping the input field and the activity for the
     * input handler.
     */
    public DownloadDialogClickListener(EditText editText, AdminUserCardActivity activity, String text) {
        this.mode = 2;
        this.target = editText;
        this.payload = activity;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String text = this.text;
        Object payload = this.payload;
        KeyEvent.Callback target = this.target;
        switch (this.mode) {
            case 0:
                AdminServersActivity.onNodeActionConfirmed((AdminServersActivity) target, text, (String) payload, dialog, which);
                return;
            case 1:
                AdminUserCardActivity.onUserActionConfirmed((AdminUserCardActivity) target, text, (String) payload, dialog, which);
                return;
            case 2:
                AdminUserCardActivity.onInputConfirmed((EditText) target, (AdminUserCardActivity) payload, text, dialog, which);
                return;
            default:
                TvMainActivity tvMainActivity = (TvMainActivity) target;
                String version = (String) payload;
                Context applicationContext = tvMainActivity.getApplicationContext();
                // Example: version 1.2 gives FastConnect_1.2.apk in the app's downloads folder.
                File file = new File(applicationContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "FastConnect_" + version + ".apk");
                // A verified APK skips the download entirely, and the installer opens at once.
                File verifiedApkFile = UpdateChecker.getVerifiedApkFile(applicationContext, version);
                if (verifiedApkFile != null) {
                    Toast.makeText(applicationContext, "Открываю установщик…", Toast.LENGTH_SHORT).show();
                    UpdateChecker.openInstaller(applicationContext, verifiedApkFile);
                    return;
                }
                // A leftover file is deleted first so the download starts from an empty file; the
                // results of the delete and mkdirs calls are not checked.
                if (file.exists()) {
                    file.delete();
                }
                File parentFile = file.getParentFile();
                if (parentFile != null) {
                    parentFile.mkdirs();
                }
                Toast.makeText(applicationContext, "Загрузка обновления началась…", Toast.LENGTH_SHORT).show();
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                TimeUnit timeUnit = TimeUnit.SECONDS;
                // Timeouts are 20 seconds to connect and 60 seconds for reads and writes;
                // redirects are followed, including those between HTTP and HTTPS.
                clientBuilder.connectTimeout(20L, timeUnit);
                clientBuilder.readTimeout(60L, timeUnit);
                clientBuilder.writeTimeout(60L, timeUnit);
                clientBuilder.followRedirects(true);
                clientBuilder.followSslRedirects(true);
                OkHttpClient client = new OkHttpClient(clientBuilder);
                // The coroutine runs in a new scope with an empty context, so it has no parent job
                // and the click handler returns at once.
                BuildersKt.launch(CoroutineScopeKt.CoroutineScope(EmptyCoroutineContext.INSTANCE), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) new UpdateDownloadCoroutine(this.text, client, file, applicationContext, version, null));
                return;
        }
    }
}
