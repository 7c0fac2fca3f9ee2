/*
 * Starts a pending scene transition on a host view group just before the next draw, or drops it if
 * the host is detached first. Both callbacks first remove this object as listener, so each
 * registration acts once. Transitions already running on the host are resumed, and the new one is
 * added to the shared list of running transitions.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

public final class TransitionStarter implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {

    public SceneTransition transition;

    public ViewGroup host;

    @Override
    public final boolean onPreDraw() {
        SceneTransition transition = this.transition;
        ViewGroup viewGroup = this.host;
        viewGroup.getViewTreeObserver().removeOnPreDrawListener(this);
        viewGroup.removeOnAttachStateChangeListener(this);
        // The transition starts only if the host was still in the pending set; if it was already
        // removed, the frame is drawn without starting anything.
        if (!Transitions.pendingTransitions.remove(viewGroup)) {
            return true;
        }
        TransitionMap running = Transitions.runningTransitions();
        ArrayList list = (ArrayList) running.get(viewGroup);
        ArrayList previous = null;
        if (list == null) {
            list = new ArrayList();
            running.put(viewGroup, list);
        } else if (list.size() > 0) {
            // The list is copied before the new transition is added, which keeps the new
            // transition out of the resume loop below.
            previous = new ArrayList(list);
        }
        list.add(transition);
        // The listener is given the running map, so the transition can be taken off the host's
        // list later.
        transition.addListener(new RunningTransitionListener(this, running));
        int i = 0;
        transition.captureValues(viewGroup, false);
        if (previous != null) {
            int size = previous.size();
            while (i < size) {
                Object obj = previous.get(i);
                i++;
                ((SceneTransition) obj).resume(viewGroup);
            }
        }
        transition.playTransition(viewGroup);
        // Returning true lets the current frame draw.
        return true;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        ViewGroup viewGroup = this.host;
        viewGroup.getViewTreeObserver().removeOnPreDrawListener(this);
        viewGroup.removeOnAttachStateChangeListener(this);
        // Removing the host from the pending set makes a later onPreDraw return without starting
        // the transition.
        Transitions.pendingTransitions.remove(viewGroup);
        ArrayList arrayList = (ArrayList) Transitions.runningTransitions().get(viewGroup);
        if (arrayList != null && arrayList.size() > 0) {
            int size = arrayList.size();
            int i = 0;
            while (i < size) {
                Object obj = arrayList.get(i);
                i++;
                ((SceneTransition) obj).resume(viewGroup);
            }
        }
        // The values captured for this transition are cleared, because it will not play.
        this.transition.clearValues(true);
    }
}
