/*
 * Callback contract reporting when an animation starts, ends or is cancelled.
 */
package unnamed;

public interface AnimationCallbacks {
    void onAnimationStart();
    void onAnimationEnd();
    void onAnimationCancel();
}
