package unnamed

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/** Steps that the screens' code-built views share. */
object ViewFactory {
    /** Gives [view] the padding and returns a new background for the caller to shape and set. */
    @JvmStatic
    fun paddedBackground(view: View, left: Int, top: Int, right: Int, bottom: Int): GradientDrawable {
        view.setPadding(left, top, right, bottom)
        return GradientDrawable()
    }

    /** Sets the text's extra line spacing (px) and multiplier; returns LinearLayout params of the size. */
    @JvmStatic
    fun lineSpacingParams(text: TextView, extraPx: Int, multiplier: Float, width: Int, height: Int): LinearLayout.LayoutParams {
        text.setLineSpacing(extraPx.toFloat(), multiplier)
        return LinearLayout.LayoutParams(width, height)
    }

    /** Sets the text's typeface; returns LinearLayout params of the size. */
    @JvmStatic
    fun createParams(text: TextView, typeface: Typeface?, width: Int, height: Int): LinearLayout.LayoutParams {
        text.typeface = typeface
        return LinearLayout.LayoutParams(width, height)
    }

    /** Fills [fill] with [color], sets [background] on [view] and makes the view clickable or not. */
    @JvmStatic
    fun fillBackground(fill: GradientDrawable, color: Int, view: View, background: Drawable, clickable: Boolean) {
        fill.setColor(color)
        view.background = background
        view.isClickable = clickable
    }
}
