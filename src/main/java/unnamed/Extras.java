/*
 * Wraps a map of extra values with value semantics. Two Extras are equal exactly when their maps
 * are equal, and the hash and string form come from the map.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.jvm.internal.Intrinsics;

public final class Extras {
   /**
    * Shared empty instance, built from a new LinkedHashMap passed through MapConversions.readOnly.
    * Because equality is by content, any Extras holding an empty map equals it.
    */
   public static final Extras EMPTY = new Extras(MapConversions.readOnly((Map)(new LinkedHashMap())));
   public final Map data;

   public Extras(Map data) {
      this.data = data;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof Extras)) {
         return false;
      } else {
         Extras that = (Extras)other;
         // Intrinsics.areEqual accepts null on either side, unlike calling equals on this.data
         // directly.
         return Intrinsics.areEqual(this.data, that.data);
      }
   }

   @Override
   public final int hashCode() {
      return this.data.hashCode();
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("Extras(data=");
      builder.append(this.data);
      builder.append(')');
      return builder.toString();
   }
}
