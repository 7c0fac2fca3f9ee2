package unnamed;

import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.belvetec.ang.helper.FileChooserHelper;

/**
 * index 0 handles an activity result; any other value handles a picked Uri.
 */
public final class FileChooserCallback
implements ActivityResultCallback {
    public final int index;
    public final FileChooserHelper helper;

    public FileChooserCallback(FileChooserHelper fileChooserHelper, int n) {
        this.index = n;
        this.helper = fileChooserHelper;
    }

    @Override
    public final void onActivityResult(Object object) {
        int n = this.index;
        FileChooserHelper fileChooserHelper = this.helper;
        switch (n) {
            case 0: {
                // Index 0 expects an ActivityResult; another type throws ClassCastException.
                ActivityResult result = (ActivityResult) object;
                FileChooserHelper.handleActivityResult(fileChooserHelper, result);
                break;
            }
            default: {
                Uri uri = (Uri) object;
                FileChooserHelper.handlePickedUri(fileChooserHelper, uri);
            }
        }
    }
}
