/*
 * Custom View that draws a prize wheel from a list of SectorData. setSectors stores the list and
 * invalidates; onDraw then paints, in order, a shadowed rim, coloured pie sectors, dividers, rim
 * dots, a short label per sector, an icon or text per prize, and a centre hub with the word SPIN.
 * All geometry derives from half the view's width, and onMeasure keeps the view square so the
 * wheel fits both axes. Prize strings map to drawables through a static table.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import com.belvetec.ang.R;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class SpinWheelView extends View {

    public final Paint sectorPaint;
    public final Paint dividerPaint;
    public final Paint rimPaint;
    public final Paint shadowPaint;

    /**
     * Starts empty so onDraw returns early until setSectors is called; elements are cast to
     * SectorData when drawn.
     */
    public List sectors = CollectionsKt.emptyList();

    public final Paint iconTextPaint;
    public final Paint dotPaint;
    public final Paint labelPaint;
    public final Paint hubPaint;
    public final Paint hubShadowPaint;
    public final Paint hubCenterPaint;
    public final Paint spinTextPaint;
    public final RectF bounds;

    /**
     * Nine-colour palette cycled by sector index in onDraw.
     */
    public final int[] sectorColors;

    public final int borderColor;

    /**
     * Maps a whole prize string to a drawable resource id; prizes not present are drawn as text
     * instead.
     */
    public static final Map prizeIcons;

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no sectors nothing is drawn, which also keeps 360 from being divided by zero below.
        if (sectors.isEmpty()) {
            return;
        } else {
            float cx = (float) this.getWidth() / 2.0F;
            float cy = (float) this.getHeight() / 2.0F;
            // Radius is taken from the width only; onMeasure makes width and height equal so this
            // also fits vertically. Example: width 400 gives cx 200, rimStroke 11, rimR 200 - 5.5
            // - 2 = 192.5.
            float maxRadius = cx;
            float rimStroke = maxRadius * 0.055F;
            float rimR = maxRadius - rimStroke / (float) 2 - 2.0F;
            // The shadow ring is drawn first at 2.2 times the rim width, so the rim painted on top
            // leaves a translucent band on both sides.
            Paint rimShadow = this.shadowPaint;
            rimShadow.setStrokeWidth(2.2F * rimStroke);
            canvas.drawCircle(cx, cy, rimR, rimShadow);
            this.rimPaint.setStrokeWidth(rimStroke);
            canvas.drawCircle(cx, cy, rimR, this.rimPaint);
            // Sector radius sits inside the rim's inner edge with a 4 px gap; with the numbers
            // above r = 192.5 - 5.5 - 4 = 183.
            float r = rimR - rimStroke / (float) 2 - 4.0F;
            this.bounds.set(cx - r, cy - r, cx + r, cy + r);
            // Each arc starts half a sweep before its centre angle so sector 0 is centred at the
            // top (-90 degrees). With 6 sectors sweep is 60 and sector 0 spans -120 to -60.
            float sweep = 360.0F / (float) this.sectors.size();
            Iterator sectorIterator = this.sectors.iterator();

            int index;
            for (index = 0; sectorIterator.hasNext(); ++index) {
                Object item = sectorIterator.next();
                // The index only goes negative after int overflow; the Kotlin helper then throws.
                if (index < 0) {
                    CollectionsKt.throwCountOverflow();
                }

                SectorData sector = (SectorData) item;
                int idx = index;
                String s = sector.label.toLowerCase(Locale.ROOT);
                // "Nothing won" sectors are drawn in the border color.
                int color = sector.prize.equals("\ud83d\ude14") || StringsKt.contains(s, "\u043c\u0438\u043c\u043e", false) || StringsKt.contains(s, "\u043d\u0438\u0447\u0435\u0433\u043e", false) || StringsKt.contains(s, "\u043f\u0443\u0441\u0442\u043e", false) ? this.borderColor : this.sectorColors[idx % this.sectorColors.length];
                this.sectorPaint.setColor(color);
                canvas.drawArc(this.bounds, -90.0F + (float) idx * sweep - sweep / (float) 2, sweep, true, this.sectorPaint);
            }

            // Divider width scales with the radius but never drops below 1 px.
            this.dividerPaint.setStrokeWidth(Math.max(1.0F, r * 0.006F));
            Iterator dividerIterator = this.sectors.iterator();
            index = 0;

            while (dividerIterator.hasNext()) {
                dividerIterator.next();
                int i = index++;
                if (i < 0) {
                    CollectionsKt.throwCountOverflow();
                }

                // Dividers use the same start angle as each arc, so the lines fall on sector
                // boundaries.
                double angle = Math.toRadians((-90.0F + (float) i * sweep - sweep / (float) 2));
                canvas.drawLine(cx, cy, cx + (float) Math.cos(angle) * r, cy + (float) Math.sin(angle) * r, this.dividerPaint);
            }

            float dotRadius = rimStroke * 0.16F;
            // Two dots per sector, spaced 360/dotCount degrees from the top, land on every sector
            // centre and every boundary, on the rim's centre line.
            int dotCount = this.sectors.size() * 2;

            for (int dot = 0; dot < dotCount; ++dot) {
                double angle = Math.toRadians(((double) 360 * (double) dot / (double) dotCount - (double) 90));
                float dotX = cx + (float) Math.cos(angle) * rimR;
                float dotY = cy + (float) Math.sin(angle) * rimR;
                canvas.drawCircle(dotX, dotY, dotRadius, this.dotPaint);
            }

            Paint labelTextPaint = this.labelPaint;
            // Text size, like the other sizes, is a fraction of r so labels scale with the view.
            labelTextPaint.setTextSize(r * 0.085F);
            Iterator labelIterator = this.sectors.iterator();
            index = 0;

            while (labelIterator.hasNext()) {
                Object item = labelIterator.next();
                int idx = index++;
                if (idx < 0) {
                    CollectionsKt.throwCountOverflow();
                }

                SectorData sector = (SectorData) item;
                // The regex steps below run on the trimmed label as is, so they are case
                // sensitive; only the keyword step lowercases. They are tried in order and the
                // first match wins, so a label with both a day count and a ruble amount shows the
                // days.
                String label = StringsKt.trim(sector.label).toString();
                // Short label: day count, ruble amount, discount or a keyword.
                String displayText = "";
                if (label.length() != 0) {
                    Pattern dayPattern = Pattern.compile("([+-]?\\d+)\\s*(дн|дня|дней|день)");
                    Matcher dayMatcher = dayPattern.matcher(label);
                    MatchResultHolder dayMatch = dayMatcher.find(0) ? new MatchResultHolder(dayMatcher, label) : null;
                    if (dayMatch != null) {
                        // Group 1 is the signed number; only a leading '+' is stripped, so "+7
                        // дней" shows "7 дней" while "-3 дня" shows "-3 дней".
                        displayText = StringsKt.trimStart((String) ((GroupValueList) dayMatch.groups()).get(1), '+');
                        displayText = Intrinsics.stringPlus(displayText, " дней");
                    } else {
                        // A ruble sign, "руб" or a lone "р" after the digits counts as a ruble
                        // match; a word such as "бонусов" does not.
                        Pattern rublePattern = Pattern.compile("([+-]?\\d+)\\s*(?:₽|руб|р(?![а-яё]))");
                        Matcher rubleMatcher = rublePattern.matcher(label);
                        MatchResultHolder rubleMatch = rubleMatcher.find(0) ? new MatchResultHolder(rubleMatcher, label) : null;
                        if (rubleMatch != null) {
                            // Example: "+100 руб" becomes "100 ₽".
                            displayText = StringsKt.trimStart((String) ((GroupValueList) rubleMatch.groups()).get(1), '+');
                            displayText = Intrinsics.stringPlus(displayText, " ₽");
                        } else {
                            // Only a negative percentage counts as a discount; spaces inside the
                            // match are removed, so "-15 %" shows "-15%".
                            Pattern discountPattern = Pattern.compile("(-\\d+\\s*%)");
                            Matcher discountMatcher = discountPattern.matcher(label);
                            MatchResultHolder discountMatch = discountMatcher.find(0) ? new MatchResultHolder(discountMatcher, label) : null;
                            if (discountMatch != null) {
                                displayText = (String) ((GroupValueList) discountMatch.groups()).get(1);
                                displayText = StringsKt.replace(displayText, " ", "", false);
                            } else {
                                String s1 = label.toLowerCase(Locale.ROOT);
                                if (!StringsKt.contains(s1, "\u043c\u0438\u043c\u043e", false) && !StringsKt.contains(s1, "\u043d\u0438\u0447\u0435\u0433\u043e", false) && !StringsKt.contains(s1, "\u043f\u0443\u0441\u0442\u043e", false)) {
                                    // A label reaching here without any of the three substrings
                                    // shows a fixed word when a fourth substring is present,
                                    // otherwise its first 9 characters.
                                    displayText = StringsKt.contains(s1, "\u0441\u043a\u043e\u0440\u043e\u0441\u0442", false) ? "\u0441\u043a\u043e\u0440\u043e\u0441\u0442\u044c" : StringsKt.take(label, 9);
                                } else {
                                    displayText = "\u043c\u0438\u043c\u043e";
                                }
                            }
                        }
                    }
                }

                // A blank result, as from an empty label, draws no text for that sector.
                if (!StringUtils.isBlank(displayText)) {
                    canvas.save();
                    // Rotating by idx * sweep about the centre and drawing straight above it puts
                    // the text at 0.8 r on the sector's centre angle, with its top toward the rim.
                    canvas.rotate((float) idx * sweep, cx, cy);
                    canvas.drawText(displayText, cx, cy - r * 0.8F, labelTextPaint);
                    canvas.restore();
                }
            }

            Iterator iconIterator = this.sectors.iterator();
            int iconSize = (int) (r * 0.2F);
            index = 0;

            for (; iconIterator.hasNext(); ++index) {
                Object item = iconIterator.next();
                if (index < 0) {
                    CollectionsKt.throwCountOverflow();
                }

                SectorData sector = (SectorData) item;
                int idx = index;
                String prize = sector.prize;
                if (!StringUtils.isBlank(prize)) {
                    // Icons sit on the sector's centre angle at 0.62 r, between the labels and the
                    // hub.
                    double angle = Math.toRadians((-90.0F + (float) idx * sweep));
                    float iconR = r * 0.62F;
                    int iconX = (int) (cx + (float) Math.cos(angle) * iconR);
                    int iconY = (int) (cy + (float) Math.sin(angle) * iconR);
                    // Lookup uses the whole prize string, so a prize with extra characters around
                    // a mapped key falls through to the text branch.
                    Integer iconRes = (Integer) this.getPrizeIcon().get(prize);
                    if (iconRes != null) {
                        Drawable drawable = AppCompatResources.getDrawable(this.getContext(), iconRes);
                        if (drawable != null) {
                            // Opaque white, so every mapped icon is tinted white whatever
                            // its own colours.
                            drawable.setTint(Color.WHITE);
                            int half = iconSize / 2;
                            // Bounds form a square of iconSize centred on the computed point.
                            drawable.setBounds(iconX - half, iconY - half, iconX + half, iconY + half);
                            drawable.draw(canvas);
                        }
                    } else {
                        this.iconTextPaint.setTextSize((float) iconSize);
                        // The baseline is pushed down by 0.35 of the text size so the glyph sits
                        // roughly centred on the point.
                        canvas.drawText(prize, (float) iconX, (float) iconY + (float) iconSize * 0.35F, this.iconTextPaint);
                    }
                }
            }

            // The three circles differ by 2 px each: an outer ring in the background colour, a
            // translucent accent ring, then the solid accent disc.
            float hubR = r * 0.21F;
            canvas.drawCircle(cx, cy, hubR + 7.0F, this.hubPaint);
            canvas.drawCircle(cx, cy, hubR + 5.0F, this.hubShadowPaint);
            canvas.drawCircle(cx, cy, hubR, this.hubCenterPaint);
            Paint spinPaint = this.spinTextPaint;
            spinPaint.setTextSize(hubR * 0.5F);
            // A baseline offset of a third of the text size roughly centres the word vertically in
            // the hub.
            canvas.drawText("SPIN", cx, cy + this.spinTextPaint.getTextSize() / (float) 3, this.spinTextPaint);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the sizes are read, not the measure modes, and the smaller one is used for both
        // sides.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        int min = Math.min(width, height);
        this.setMeasuredDimension(min, min);
    }

    /**
     * Stores the list reference as given and requests a redraw only; no new layout is needed since
     * the size does not depend on the sectors.
     */
    public final void setSectors(List<SectorData> value) {
        this.sectors = value;
        this.invalidate();
    }

    private final Map<String, Integer> getPrizeIcon() {
        return prizeIcons;
    }


    public SpinWheelView(Context context) {
        // Attributes are passed as null, so this view reads no XML attributes.
        super(context, (AttributeSet) null, 0);
        this.sectorColors = new int[]{Color.parseColor("#1B5FBB"), Color.parseColor("#2E86D8"), Color.parseColor("#2FA26C"), Color.parseColor("#4E9EE0"), Color.parseColor("#BC8A2C"), Color.parseColor("#1E6FD9"), Color.parseColor("#3FBF7F"), Color.parseColor("#6FBEFF"), Color.parseColor("#D9A036")};
        this.borderColor = Color.parseColor("#141F2E");
        int mainColor = context.getColor(R.color.fc_accent);
        int onAccentColor = context.getColor(R.color.fc_on_accent);
        int backgroundColor = context.getColor(R.color.fc_bg);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        this.sectorPaint = paint;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.argb(35, 255, 255, 255));
        this.dividerPaint = paint;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(mainColor);
        this.rimPaint = paint;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        // Keeps the accent's RGB bits and replaces its alpha with 0x2D (45 of 255) for the rim
        // shadow.
        paint.setColor(mainColor & 16777215 | 754974720);
        this.shadowPaint = paint;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        this.iconTextPaint = paint;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(210, 255, 255, 255));
        this.dotPaint = paint;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.argb(235, 255, 255, 255));
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        this.labelPaint = paint;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        this.hubPaint = paint;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // Same masking with alpha 0x23 (35 of 255) for the ring around the hub.
        paint.setColor(mainColor & 16777215 | 587202560);
        this.hubShadowPaint = paint;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(mainColor);
        this.hubCenterPaint = paint;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(onAccentColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setLetterSpacing(0.12F);
        this.spinTextPaint = paint;
        this.bounds = new RectF();
    }

    static {
        // Several keys share one drawable, so different prizes can show the same icon.
        Map icons = MapsKt.mapOf(new Pair[]{new Pair("\ud83c\udf81", R.drawable.ic_gift), new Pair("\ud83c\udf89", R.drawable.ic_gift), new Pair("\ud83d\udce6", R.drawable.ic_gift), new Pair("\ud83d\udd25", R.drawable.ic_prize_bolt), new Pair("\ud83d\ude80", R.drawable.ic_prize_bolt), new Pair("\u26a1", R.drawable.ic_prize_bolt), new Pair("\u2b50", R.drawable.ic_prize_star), new Pair("\ud83c\udf1f", R.drawable.ic_prize_star), new Pair("\ud83c\udfc6", R.drawable.ic_prize_trophy), new Pair("\ud83c\udfaa", R.drawable.ic_prize_trophy), new Pair("\ud83d\udc8e", R.drawable.ic_prize_diamond), new Pair("\ud83c\udfab", R.drawable.ic_prize_ticket), new Pair("\ud83c\udf9f", R.drawable.ic_prize_ticket), new Pair("\ud83d\udd04", R.drawable.ic_prize_respin), new Pair("\ud83d\udd03", R.drawable.ic_prize_respin), new Pair("\u267b", R.drawable.ic_prize_respin), new Pair("\ud83d\udcb0", R.drawable.ic_prize_money), new Pair("\ud83d\udcb5", R.drawable.ic_prize_money), new Pair("\ud83d\udcb3", R.drawable.ic_prize_money), new Pair("\ud83d\udcc5", R.drawable.ic_prize_days), new Pair("\ud83c\udfaf", R.drawable.ic_prize_target), new Pair("\ud83d\ude14", R.drawable.ic_prize_none), new Pair("\u274c", R.drawable.ic_prize_none)});
        prizeIcons = icons;
    }
}
