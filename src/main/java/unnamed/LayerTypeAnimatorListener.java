/*
 * Keeps a view's rendering consistent around an animation or transition. For the run, it gives the
 * view a temporary hardware layer when needed, and it restores full alpha when the animation is
 * cancelled or ends forward. While a transition is paused, it stores the view's alpha in a view
 * tag and clears it on resume. The other transition callbacks do nothing.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class LayerTypeAnimatorListener extends AnimatorListenerAdapter implements TransitionCallbacks {
    public final View view;
    /**
     * True once onAnimationStart has installed the layer, so onAnimationEnd removes only a layer
     * this listener added.
     */
    public boolean layerAdded = false;

    public LayerTypeAnimatorListener(View view) {
        this.view = view;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationCancel(Animator animator) {
        // A cancelled animation leaves the view fully opaque; the end callback that follows a
        // cancel still removes the layer.
        ViewCompatHelper.impl.setAlpha(this.view, 1.0f);
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        onAnimationEnd(animator, false);
    }

    @Override
    public final void onTransitionEnd(ViewTransition transition) {
    }

    @Override
    public final void onTransitionStart(ViewTransition transition) {
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator animator) {
        View view = this.view;
        // A hardware layer is added only when the view draws overlapping content and has no layer
        // yet. layerAdded records that this listener added it.
        if (view.hasOverlappingRendering() && view.getLayerType() == View.LAYER_TYPE_NONE) {
            this.layerAdded = true;
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    @Override
    public final void onTransitionPause(ViewTransition transition) {
        View view = this.view;
        // An invisible view records 0 instead of its current alpha.
        view.setTag(2131362719, Float.valueOf(view.getVisibility() == View.VISIBLE ? ViewCompatHelper.impl.getAlpha(view) : 0.0f));
    }

    @Override
    public final void onTransitionResume(ViewTransition transition) {
        this.view.setTag(2131362719, null);
    }

    @Override
    public final void onTransitionStart(ViewTransition transition, boolean isReverse) {
    }

    @Override
    public final void onTransitionCancel(ViewTransition transition) {
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator, boolean isReverse) {
        boolean layerAdded = this.layerAdded;
        View view = this.view;
        if (layerAdded) {
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        // A reversed run keeps whatever alpha it ended on, while a forward run is forced back to
        // 1.
        if (!isReverse) {
            CoroutineUtils coroutineUtils = ViewCompatHelper.impl;
            coroutineUtils.setAlpha(view, 1.0f);
        }
    }
}
