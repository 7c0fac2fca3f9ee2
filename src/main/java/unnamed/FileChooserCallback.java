/*
 * Activity result callback that handles two kinds of result, told apart by an index fixed at
 * construction. Index 0 passes a full ActivityResult to the helper's result handler. Any other
 * index treats the value as a picked Uri.
 */
package unnamed;

import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.belvetec.ang.helper.FileChooserHelper;

public final class FileChooserCallback
implements ActivityResultCallback {
    public final int index;
    public final FileChooserHelper helper;

    public FileChooserCallback(FileChooserHelper helper, int index) {
        this.index = index;
        this.helper = helper;
    }

    @Override
    public final void onActivityResult(Object value) {
        int index = this.index;
        FileChooserHelper helper = this.helper;
        switch (index) {
            case 0: {
                // Index 0 expects an ActivityResult; another type throws ClassCastException.
                ActivityResult result = (ActivityResult) value;
                FileChooserHelper.handleActivityResult(helper, result);
                break;
            }
            // Any non-zero index casts the value to Uri; a null value passes the cast and reaches
            // handlePickedUri as null.
            default: {
                Uri uri = (Uri) value;
                FileChooserHelper.handlePickedUri(helper, uri);
            }
        }
    }
}
