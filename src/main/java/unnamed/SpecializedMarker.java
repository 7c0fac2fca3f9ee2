/*
 * Declares no members of its own and only extends ExtendedMarker.
 */
package unnamed;

public interface SpecializedMarker extends ExtendedMarker {}
