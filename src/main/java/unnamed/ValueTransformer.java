/*
 * Single-method interface that maps any object to an hp0.
 */
package unnamed;

public interface ValueTransformer {
    hp0 apply(Object value);
}
