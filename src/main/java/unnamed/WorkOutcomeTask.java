/*
 * Named task that runs one Work and stores its TaskOutcome in the host's results. A failure thrown
 * by compute is wrapped as an outcome with code 2 rather than escaping. The outcome is stored only
 * while the host still lists the work as active; execute always returns -1 when it completes
 * normally.
 */
package unnamed;

public final class WorkOutcomeTask extends NamedTask {
    public final Work task;
    public final TaskHost host;

    public WorkOutcomeTask(String name, Work work, TaskHost host) {
        super(name);
        this.task = work;
        this.host = host;
    }

    @Override
    public final long execute() {
        try {
            TaskOutcome taskOutcome;
            Work task = this.task;
            TaskHost taskHost = this.host;
            try {
                taskOutcome = task.compute();
            } catch (Throwable failure) {
                taskOutcome = new TaskOutcome(task, failure, 2);
            }
            // A work removed from activeTasks before it finishes has its outcome dropped instead
            // of stored.
            if (taskHost.activeTasks.contains(task)) {
                taskHost.results.put(taskOutcome);
            }
            return -1L;
        } catch (Throwable thrown) {
            // Anything thrown outside compute, for example by results.put, is rethrown unchanged
            // without being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
