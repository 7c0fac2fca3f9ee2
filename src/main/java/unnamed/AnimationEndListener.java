/*
 * Drives the visibility, alpha and teardown of a DelegateCore's action mode view at the start and
 * end of a fade animation. The integer kind picks both the cast applied to target and the steps
 * taken. Kind 0 reaches the delegate through an ActionModeRunnable, and kind 1 takes it directly.
 * Any other kind reads the delegate from a RatingBarHelper's data field and hides the view at the
 * end. When the animation ends, every kind clears the animator's listener and drops the delegate's
 * fadeAnimator reference.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public final class AnimationEndListener extends AnimationListenerBase {
    public final int kind;
    public final Object target;

    public AnimationEndListener(int kind, Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onAnimationStart() {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                ActionModeRunnable runnable = (ActionModeRunnable) target;
                runnable.delegate.actionModeView.setVisibility(View.VISIBLE);
                return;
            case 1:
                DelegateCore delegate = (DelegateCore) target;
                delegate.actionModeView.setVisibility(View.VISIBLE);
                // Insets are requested only when the parent is a View. Kinds other than 0 and 1 do
                // nothing at start.
                if (delegate.actionModeView.getParent() instanceof View) {
                    View view = (View) delegate.actionModeView.getParent();
                    WindowInsetsHelper.requestInsets(view);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void onAnimationEnd() {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                DelegateCore delegate = ((ActionModeRunnable) target).delegate;
                delegate.actionModeView.setAlpha(1.0f);
                delegate.fadeAnimator.setListener(null);
                delegate.fadeAnimator = null;
                return;
            case 1:
                DelegateCore delegate2 = (DelegateCore) target;
                delegate2.actionModeView.setAlpha(1.0f);
                delegate2.fadeAnimator.setListener(null);
                delegate2.fadeAnimator = null;
                return;
            default:
                // The view goes GONE first. A popup-hosted view is then dismissed along with its
                // popup, and otherwise the parent gets an insets request. After that the mode is
                // killed and subDecor also gets an insets request.
                DelegateCore delegate3 = (DelegateCore) ((RatingBarHelper) target).data;
                delegate3.actionModeView.setVisibility(View.GONE);
                PopupWindow popupWindow = delegate3.actionModePopup;
                if (popupWindow != null) {
                    popupWindow.dismiss();
                } else if (delegate3.actionModeView.getParent() instanceof View) {
                    View view = (View) delegate3.actionModeView.getParent();
                    WindowInsetsHelper.requestInsets(view);
                }
                delegate3.actionModeView.killMode();
                delegate3.fadeAnimator.setListener(null);
                delegate3.fadeAnimator = null;
                ViewGroup viewGroup = delegate3.subDecor;
                WindowInsetsHelper.requestInsets(viewGroup);
                return;
        }
    }
}
