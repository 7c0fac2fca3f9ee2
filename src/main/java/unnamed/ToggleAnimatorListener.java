package unnamed;

import android.animation.ValueAnimator;

import com.belvetec.ang.cabinet.FcToggle;

/**
 * Follows FcToggle's state animation: each frame moves the toggle's progress to the animated value
 * and redraws it. Kind 1, the toggle's, is the only kind there is.
 */
public final class ToggleAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final FcToggle toggle;

    public ToggleAnimatorListener(int kind, FcToggle toggle) {
        this.toggle = toggle;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        this.toggle.progress = (Float) animation.getAnimatedValue();
        this.toggle.invalidate();
    }
}
