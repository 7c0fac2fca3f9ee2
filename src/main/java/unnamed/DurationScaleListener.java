/*
 * Forwards animator duration-scale changes into the handler held by its owner, so later reads of
 * durationScale see the new value.
 */
package unnamed;

import android.animation.ValueAnimator;

public final class DurationScaleListener implements ValueAnimator.DurationScaleChangeListener {
    public final ScaleListenerHolder owner;

    public DurationScaleListener(ScaleListenerHolder owner) {
        this.owner = owner;
    }

    @Override // android.animation.ValueAnimator.DurationScaleChangeListener
    public final void onChanged(float scale) {
        final ScaleListenerHolder holder = this.owner;
        holder.handler.durationScale = scale;
    }
}
