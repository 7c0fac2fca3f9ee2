/*
 * Draws a compact on/off switch on a canvas: a rounded track and a circular thumb whose colours
 * and thumb position are interpolated from progress, where 0 is off and 1 is on. checked holds the
 * logical state and changes at once, while progress follows it through a 200 ms ValueAnimator
 * started by setChecked, or jumps straight to 0 or 1 in setCheckedSilently. The constructor makes
 * the view clickable and installs its click listener. The optional Function1 callback is invoked
 * from setChecked; setCheckedSilently never calls it.
 */
package com.belvetec.ang.cabinet;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belvetec.ang.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import unnamed.FcToggleClickListener;
import unnamed.ToggleAnimatorListener;

/**
 * FastConnect Toggle.
 *
 * 34×19dp · трек с цветом состояния (fc_bg_3 OFF / fc_fg_0 ON) ·
 * ползунок с цветом состояния (fc_fg_3 OFF / fc_bg_1 ON) ·
 * анимация 200 ms между позициями.
 */
public final class FcToggle extends View
{
    /**
     * 0 means fully off and 1 fully on; onDraw uses it for both colour blends and the thumb x, so
     * in-between values draw an intermediate frame.
     */
    public float progress;
    public ValueAnimator animator;
    public boolean checked;
    public Function1 listener;
    public final float density;
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF trackRect = new RectF();

    @Override
    public final void onDraw(Canvas canvas)
    {
        // The track is always drawn 34×19dp centred in the view, whatever size layout gave it; a
        // larger view only adds empty space around it.
        float trackH = 19.0F * this.density;
        float trackW = 34.0F * this.density;
        float trackTop = (float)this.getHeight() / 2.0F - trackH / 2.0F;
        float trackLeft = (float)this.getWidth() / 2.0F - trackW / 2.0F;
        float trackRadius = trackH / 2.0F;
        int trackClr = blendColor(
                this.getContext().getColor(R.color.fc_bg_3),
                this.getContext().getColor(R.color.fc_fg_0),
                this.progress);
        this.trackPaint.setColor(trackClr);
        this.trackRect.set(trackLeft, trackTop, trackLeft + trackW, trackTop + trackH);
        canvas.drawRoundRect(this.trackRect, trackRadius, trackRadius, this.trackPaint);

        // Thumb: circle inset 2dp from the track edges, x interpolated by progress.
        float pad = 2.0F * this.density;
        // With density 2: track 38px tall, pad 4px, so thumbR is 15px, the off centre is left +
        // 19px and the on centre is left + 49px.
        float thumbR = (trackH - pad * 2.0F) / 2.0F;
        float xOff = trackLeft + pad + thumbR;            // центр ползунка off
        float xOn  = trackLeft + trackW - pad - thumbR;   // центр ползунка on
        // Linear interpolation: progress 0.5 with density 2 puts the thumb centre at left + 34px,
        // halfway between the two ends.
        float thumbX = xOff + (xOn - xOff) * this.progress;
        float thumbY = trackTop + trackRadius;
        int thumbClr = blendColor(
                this.getContext().getColor(R.color.fc_fg_3),
                this.getContext().getColor(R.color.fc_bg_1),
                this.progress);
        this.thumbPaint.setColor(thumbClr);
        canvas.drawCircle(thumbX, thumbY, thumbR, this.thumbPaint);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // resolveSize returns the desired size when unconstrained, the parent's size when exact,
        // and the smaller of the two under an at-most limit.
        int desiredW = (int)(34.0F * this.density);
        int desiredH = (int)(19.0F * this.density);
        int w = View.resolveSize(desiredW, widthMeasureSpec);
        int h = View.resolveSize(desiredH, heightMeasureSpec);
        this.setMeasuredDimension(w, h);
    }

    /**
     * Moves the toggle to a new state with a 200 ms animation and notifies the listener.
     */
    public final void setChecked(boolean value)
    {
        // The early return means the listener never fires for a repeated call with the same value.
        if (value == this.checked) return;
        this.checked = value;
        ValueAnimator anim = this.animator;
        // Cancelling stops the old animation, and the new one starts from the current progress
        // rather than from 0 or 1, so a reversal mid-animation continues from where the thumb is.
        if (anim != null) anim.cancel();

        float target = value ? 1.0F : 0.0F;
        anim = ValueAnimator.ofFloat(this.progress, target);
        anim.setDuration(200L);
        anim.addUpdateListener(new ToggleAnimatorListener(1, this));
        anim.start();
        this.animator = anim;

        Function1 listener = this.listener;
        if (listener != null)
        {
            // Fires right after the animation starts, not when it ends, with the new value boxed
            // as a Boolean.
            listener.invoke(value);
        }

    }

    public final boolean isChecked()
    {
        return this.checked;
    }

    public final void setOnCheckedChangeListener(Function1<? super Boolean, Unit> listener)
    {
        this.listener = listener;
    }

    /**
     * defaultsMask only decides whether attrs is passed on; the default style attribute is always
     * 0.
     */
    public FcToggle(Context context, AttributeSet attrs, int defaultsMask) {
        // Bit 2 of the mask means attrs was left out.
        super(context, (defaultsMask & 2) != 0 ? null : attrs, 0);
        this.density = this.getResources().getDisplayMetrics().density;

        this.setClickable(true);
        this.setFocusable(true);
        this.setOnClickListener(new FcToggleClickListener(this, 1));
    }

    public FcToggle(Context context, AttributeSet attrs) {
        // 4 leaves the bit tested with 2 clear, so attrs reaches View unchanged.
        this(context, attrs, 4);
    }

    /** Sets the state without animation and without callback. */
    public final void setCheckedSilently(boolean value) { this.checked = value;
        // A running animation is cancelled first, so it cannot overwrite this value.
        ValueAnimator anim = this.animator;
        if (anim != null) anim.cancel();
        // Jumps to exactly 0 or 1, and invalidate requests the redraw that shows that final frame.
        this.progress = value ? 1.0F : 0.0F;
        this.invalidate();
    }

    public static int blendColor(int from, int to, float p)
    {
        // >>> keeps alpha in 0..255 without sign extension; the other channels are masked after a
        // signed shift.
        int fa = from >>> 24;
        int fr = (from >> 16) & 0xFF;
        int fg = (from >>  8) & 0xFF;
        int fb = from & 0xFF;
        int ta = to >>> 24;
        int tr = (to >> 16) & 0xFF;
        int tg = (to >>  8) & 0xFF;
        int tb = to & 0xFF;

        // Each channel is truncated, not rounded: alpha from 255 to 0 at p = 0.5 gives 127.5,
        // stored as 127. p is expected in 0..1, the range progress spans.
        int a = (int)(fa + (ta - fa) * p);
        int r = (int)(fr + (tr - fr) * p);
        int g = (int)(fg + (tg - fg) * p);
        int b = (int)(fb + (tb - fb) * p);
        return (a << 24) | (r << 16) | (g <<  8) | b;
    }

    public static final int DEFAULT_FLAGS = 0;
}
