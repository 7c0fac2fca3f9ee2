/*
 * Wraps a non-null name as a value object whose equality, hash code and text form all come from
 * that name alone.
 */
package unnamed;

public final class EncodingName {
   public final String name;

   public EncodingName(String name) {
      // A null name is rejected before assignment, so the other methods can dereference name
      // without checks.
      if (name == null) {
         EventKind.failNullArgument("name is null");
         throw null;
      }
      this.name = name;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof EncodingName)) {
         return false;
      }
      String otherName = ((EncodingName) other).name;
      return this.name.equals(otherName);
   }

   @Override
   public final int hashCode() {
      // Equal names give equal hashes, as equals requires; XOR with a fixed constant keeps that
      // property.
      return this.name.hashCode() ^ 0xf4243;
   }

   @Override
   public final String toString() {
      return FieldDescriptors.appendAndBuild(new StringBuilder("Encoding{name=\""), this.name, "\"}");
   }
}
