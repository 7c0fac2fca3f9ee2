/*
 * Thread named fonts-androidx that drops itself to background priority and then runs the given
 * runnable.
 */
package unnamed;

public final class PriorityFontThread extends Thread {
    public final int priority;

    public PriorityFontThread(Runnable runnable) {
        super(runnable, "fonts-androidx");
        this.priority = android.os.Process.THREAD_PRIORITY_BACKGROUND;
    }

    @Override
    public final void run() {
        // Set inside run so the priority applies to the new thread, not the thread that created
        // it.
        android.os.Process.setThreadPriority(this.priority);
        super.run();
    }
}
