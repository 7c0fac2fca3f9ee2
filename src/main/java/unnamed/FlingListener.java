/*
 * Abstract callback that takes fling velocities on both axes and returns a boolean.
 */
package unnamed;

public abstract class FlingListener {
    public abstract boolean onFling(int velocityX, int velocityY);
}
