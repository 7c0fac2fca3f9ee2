package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.emoji2.text.EmojiCompat;

/**
 * Drawable lookup and the emoji set-up of the start.
 */
public final class DrawableUtils {
    private DrawableUtils() {
    }

    /** Starts loading the system emoji font, so flags and emoji draw on older devices too. */
    public static void prepare(Context context) {
        EmojiCompat.init(context);
    }

    /** The drawable of the resource id, vector drawables included. */
    public static Drawable getDrawable(int resId, Context context) {
        return AppCompatResources.getDrawable(context, resId);
    }
}
