/*
 * Abstract base that implements both zg1 and bx and adds no members of its own.
 */
package unnamed;

public abstract class AbstractCompositeSink implements zg1, bx {
}
