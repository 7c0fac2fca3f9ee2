package unnamed;

import android.animation.ValueAnimator;

import com.belvetec.ang.cabinet.FcToggle;

/**
 * Animation step of a toggle (kind 1, the only one used): moves the FcToggle's thumb and colours to
 * the animated progress.
 */
public final class ToggleAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    public ToggleAnimatorListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        FcToggle toggle = (FcToggle) this.target;
        toggle.progress = ((Float) animator.getAnimatedValue()).floatValue();
        toggle.invalidate();
    }
}
