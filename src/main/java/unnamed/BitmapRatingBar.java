/*
 * A RatingBar whose helper applies styling from attributes and may hold a Bitmap; when it does,
 * the measured width is sized to fit one bitmap per star.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RatingBar;

public final class BitmapRatingBar extends RatingBar {
    public final RatingBarHelper helper;

    public BitmapRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs, 2130969659);
        ThemeValidator.validate(this, getContext());
        this.helper = new RatingBarHelper(this);
        this.helper.loadFromAttributes(attrs, 2130969659);
    }

    @Override
    public final synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example, a 24-pixel bitmap with 5 stars asks for 120 pixels, which
        // resolveSizeAndState fits to the width spec; the height keeps what super computed.
        Bitmap bitmap = (Bitmap) this.helper.data;
        if (bitmap != null) {
            setMeasuredDimension(View.resolveSizeAndState(bitmap.getWidth() * getNumStars(), widthMeasureSpec, 0), getMeasuredHeight());
        }
    }
}
