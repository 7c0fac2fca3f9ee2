/*
 * Callback pair for a child view being attached to or detached from its window.
 */
package unnamed;

import android.view.View;

public interface ChildAttachListener {
    void onChildViewAttachedToWindow(View view);

    void onChildViewDetachedFromWindow(View view);
}
