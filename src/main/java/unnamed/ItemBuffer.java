/*
 * Holds a single mutable, untyped ArrayList as a public final field.
 */
package unnamed;

import java.util.ArrayList;

public final class ItemBuffer {
    public final ArrayList items = new ArrayList();
}
