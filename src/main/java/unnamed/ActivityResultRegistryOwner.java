package unnamed;

/**
 * Gives access to a v2 through getActivityResultRegistry.
 */
public interface ActivityResultRegistryOwner {
    v2 getActivityResultRegistry();
}
