/*
 * Turns a LoadRequest into a result object, or throws LoadException or ParseException.
 */
package unnamed;

public interface Loader {
    Object load(LoadRequest loadRequest) throws LoadException, ParseException;
}
