package unnamed;

import java.util.HashMap;

/**
 * Holds the dependencies used to track delayed work, plus a map created
 * in the constructor.
 */
public final class DelayedWorkTracker {

    /**
     * Always 0.
     */
    public static final int INITIAL_VALUE = 0;

    public final WorkScheduler scheduler;
    public final DrawableCallback timer;
    public final SettingsAdapter workerLauncher;
    public final HashMap pendingRunnables;

    static {
        // Runs once, when the class is loaded.
        Logger.tagWithPrefix("DelayedWorkTracker");
    }

    /**
     * Creates a {@link DelayedWorkTracker} from its dependency objects.
     *
     * @param scheduler the {@link WorkScheduler} implementation
     * @param timer the {@link DrawableCallback} instance
     * @param workerLauncher the {@link SettingsAdapter} instance
     */
    public DelayedWorkTracker(WorkScheduler scheduler, DrawableCallback timer, SettingsAdapter workerLauncher) {
        this.scheduler = scheduler;
        this.timer = timer;
        this.workerLauncher = workerLauncher;
        // The map starts empty in each instance and is never shared between trackers.
        this.pendingRunnables = new HashMap();
    }

}
