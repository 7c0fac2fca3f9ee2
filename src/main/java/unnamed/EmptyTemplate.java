/*
 * Concrete final subclass of e61 that adds no members or overrides.
 */
package unnamed;

public final class EmptyTemplate extends e61 {
}
