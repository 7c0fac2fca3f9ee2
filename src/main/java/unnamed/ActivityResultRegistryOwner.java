package unnamed;

import androidx.activity.result.ActivityResultRegistry;

/**
 * Gives access to an ActivityResultRegistry through getActivityResultRegistry.
 */
public interface ActivityResultRegistryOwner {
    ActivityResultRegistry getActivityResultRegistry();
}
