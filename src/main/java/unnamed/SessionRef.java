/*
 * Combines CoroutineContextProvider and SessionHandle into one type with no added members.
 */
package unnamed;

public interface SessionRef extends CoroutineContextProvider, SessionHandle {
}
