/*
 * Links a compat object to a framework AccessibilityNodeProvider. The no-argument constructor
 * wraps this object in a framework provider picked by SDK level, while the other constructor
 * stores a given provider. The node, action and focus methods return null or false here, so nodes,
 * actions and focus come only from overrides.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeProvider;

public class AccessibilityNodeProviderCompat {
    public final AccessibilityNodeProvider provider;

    public AccessibilityNodeProviderCompat() {
        // Wraps this object in a framework provider suited to the running SDK.
        if (Build.VERSION.SDK_INT >= 26) {
            this.provider = new FrameworkNodeProviderApi26(this);
        } else {
            this.provider = new FrameworkNodeProvider(this);
        }
    }

    public AccessibilityNodeProviderCompat(AccessibilityNodeProvider provider) {
        this.provider = provider;
    }

    public NodeInfoWrapper createNodeInfo(int virtualViewId) {
        return null;
    }

    public boolean performAction(int virtualViewId, int action, Bundle arguments) {
        return false;
    }

    public NodeInfoWrapper findFocus(int focus) {
        return null;
    }
}
