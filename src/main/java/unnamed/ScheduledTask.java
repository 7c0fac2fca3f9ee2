/*
 * Pairs a time, kept by TimedTask, with a TaskBlock that run executes; toString appends the block
 * to the base text.
 */
package unnamed;

public final class ScheduledTask extends TimedTask {

    public final TaskBlock task;

    public ScheduledTask(long time, TaskBlock block) {
        super(time);
        this.task = block;
    }

    @Override
    public final void run() {
        this.task.run();
    }

    @Override
    public final String toString() {
        return super.toString() + this.task;
    }
}
