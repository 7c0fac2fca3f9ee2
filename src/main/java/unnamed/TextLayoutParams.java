/*
 * Holds the settings that shape text layout and compares them by value: a TextPaint, a direction
 * heuristic, a break strategy and a hyphenation frequency. equals and hashCode read the paint's
 * attributes one by one, so two instances with distinct TextPaint objects match when those
 * attributes agree. One constructor takes the parts directly; the other copies them out of a
 * PrecomputedText.Params.
 */
package unnamed;

import android.os.Build;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.Objects;

public final class TextLayoutParams {
    public final TextPaint textPaint;
    public final TextDirectionHeuristic textDirection;
    public final int breakStrategy;
    public final int hyphenationFrequency;

    public TextLayoutParams(TextPaint textPaint, TextDirectionHeuristic textDirection, int breakStrategy, int hyphenationFrequency) {
        if (Build.VERSION.SDK_INT >= 29) {
            // On API 29 and above a PrecomputedText.Params is built from the arguments but not
            // kept; the fields below store the raw arguments on every API level.
            new PrecomputedText.Params.Builder(textPaint).setBreakStrategy(breakStrategy).setHyphenationFrequency(hyphenationFrequency).setTextDirection(textDirection).build();
        }
        this.textPaint = textPaint;
        this.textDirection = textDirection;
        this.breakStrategy = breakStrategy;
        this.hyphenationFrequency = hyphenationFrequency;
    }

    /**
     * Two instances match when the break and hyphenation settings, the paint's size, scale, skew,
     * letter spacing, font features, flags, locales, elegant text height, typeface and the
     * direction heuristic all match.
     */
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TextLayoutParams)) {
            return false;
        }
        TextLayoutParams other = (TextLayoutParams) obj;
        int otherBreakStrategy = other.breakStrategy;
        TextPaint otherPaint = other.textPaint;
        // The two int settings are checked before any paint getter is called.
        if (this.breakStrategy != otherBreakStrategy || this.hyphenationFrequency != other.hyphenationFrequency) {
            return false;
        }
        TextPaint paint = this.textPaint;
        // Floats are compared with !=, so only exactly equal sizes, scales and skews match.
        if (paint.getTextSize() != otherPaint.getTextSize() || paint.getTextScaleX() != otherPaint.getTextScaleX() || paint.getTextSkewX() != otherPaint.getTextSkewX()) {
            return false;
        }
        // TextUtils.equals treats two null feature strings as equal.
        if (paint.getLetterSpacing() != otherPaint.getLetterSpacing() || !TextUtils.equals(paint.getFontFeatureSettings(), otherPaint.getFontFeatureSettings())) {
            return false;
        }
        if (paint.getFlags() != otherPaint.getFlags() || !paint.getTextLocales().equals(otherPaint.getTextLocales())
                || paint.isElegantTextHeight() != otherPaint.isElegantTextHeight()) {
            return false;
        }
        // Two null typefaces match; a null against a non-null one does not.
        if (paint.getTypeface() == null) {
            if (otherPaint.getTypeface() != null) {
                return false;
            }
        } else if (!paint.getTypeface().equals(otherPaint.getTypeface())) {
            return false;
        }
        // Direction heuristics are compared by reference, so a match needs the same heuristic
        // object.
        return this.textDirection == other.textDirection;
    }

    public final int hashCode() {
        // Eleven values are hashed; font feature settings, which equals checks, are not among
        // them.
        Object[] values = new Object[11];
        TextPaint textPaint = this.textPaint;
        values[0] = Float.valueOf(textPaint.getTextSize());
        values[1] = Float.valueOf(textPaint.getTextScaleX());
        values[2] = Float.valueOf(textPaint.getTextSkewX());
        values[3] = Float.valueOf(textPaint.getLetterSpacing());
        values[4] = Integer.valueOf(textPaint.getFlags());
        values[5] = textPaint.getTextLocales();
        values[6] = textPaint.getTypeface();
        values[7] = Boolean.valueOf(textPaint.isElegantTextHeight());
        values[8] = this.textDirection;
        values[9] = Integer.valueOf(this.breakStrategy);
        values[10] = Integer.valueOf(this.hyphenationFrequency);
        return Objects.hash(values);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("{");
        TextPaint textPaint = this.textPaint;
        sb.append("textSize=" + textPaint.getTextSize());
        sb.append(", textScaleX=" + textPaint.getTextScaleX());
        sb.append(", textSkewX=" + textPaint.getTextSkewX());
        sb.append(", letterSpacing=" + textPaint.getLetterSpacing());
        sb.append(", elegantTextHeight=" + textPaint.isElegantTextHeight());
        sb.append(", textLocale=" + textPaint.getTextLocales());
        sb.append(", typeface=" + textPaint.getTypeface());
        // Variation settings are printed only on API 26 and above and take no part in equals or
        // hashCode.
        if (Build.VERSION.SDK_INT >= 26) {
            sb.append(", variationSettings=" + textPaint.getFontVariationSettings());
        }
        sb.append(", textDir=" + this.textDirection);
        sb.append(", breakStrategy=" + this.breakStrategy);
        sb.append(", hyphenationFrequency=" + this.hyphenationFrequency);
        sb.append("}");
        return sb.toString();
    }

    /**
     * Copies the four parts straight from an existing PrecomputedText.Params, without the build
     * step of the other constructor.
     */
    public TextLayoutParams(PrecomputedText.Params params) {
        this.textPaint = params.getTextPaint();
        this.textDirection = params.getTextDirection();
        this.breakStrategy = params.getBreakStrategy();
        this.hyphenationFrequency = params.getHyphenationFrequency();
    }
}
