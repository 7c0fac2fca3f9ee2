package unnamed;

import android.net.Uri;

import com.belvetec.ang.helper.FileChooserHelper;

/**
 * index 0 handles an activity result; any other value handles a picked Uri.
 */
public final class FileChooserCallback
implements l2 {
    public final int index;
    public final FileChooserHelper helper;

    public FileChooserCallback(FileChooserHelper fileChooserHelper, int n) {
        this.index = n;
        this.helper = fileChooserHelper;
    }

    @Override
    public final void b(Object object) {
        int n = this.index;
        FileChooserHelper fileChooserHelper = this.helper;
        switch (n) {
            case 0: {
                // Index 0 expects a k2; another type throws ClassCastException.
                k2 result = (k2) object;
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
