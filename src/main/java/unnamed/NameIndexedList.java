/*
 * Describes a named structure with a fixed number of named elements, which are filled in order
 * through add and read by index. Element names start as a placeholder. The name-to-index map stays
 * empty until add has been called size times, and the flag and element-list slots are reset as
 * each name is recorded. Element type descriptions, the array compared in equals and the hash code
 * are each computed on first use through lazy holders that take distinct initializer indexes.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public class NameIndexedList implements TypeInfo, Describable {
   public final String name;
   public final ClassLoaderRef loaderRef;
   public final int size;
   /**
    * Index of the most recently added name. A value of -1 means none yet, so the first add writes
    * slot 0.
    */
   public int lastIndex;
   public final String[] names;
   public final List[] elementLists;
   public final boolean[] flags;
   /**
    * Replaced by a populated map only when the final name is added; before that, getKeys returns
    * an empty key set.
    */
   public Map indexMap;
   public final Lazy elementsLazy;
   public final Lazy equalityLazy;
   public final Lazy hashLazy;

   public NameIndexedList(String name, ClassLoaderRef loaderRef, int size) {
      this.name = name;
      this.loaderRef = loaderRef;
      this.size = size;
      this.lastIndex = -1;
      String[] initialNames = new String[size];
      for (int index = 0; index < size; index++) {
         initialNames[index] = "[UNINITIALIZED]";
      }
      this.names = initialNames;
      int count = this.size;
      this.elementLists = new List[count];
      this.flags = new boolean[count];
      this.indexMap = EmptyMap.INSTANCE;
      DescriptorInitializer elementsInit = new DescriptorInitializer(this, 0);
      LazyMode mode = LazyMode.PUBLICATION;
      this.elementsLazy = LazyFactory.lazy(mode, elementsInit);
      this.equalityLazy = LazyFactory.lazy(mode, new DescriptorInitializer(this, 1));
      this.hashLazy = LazyFactory.lazy(mode, new DescriptorInitializer(this, 2));
   }

   @Override
   public final String getName() {
      return this.name;
   }

   @Override
   public CloseableUtils getKind() {
      return ValueKind.DEFAULT_KIND;
   }

   @Override
   public final int getSize() {
      return this.size;
   }

   @Override
   public final String getValue(int index) {
      return this.names[index];
   }

   @Override
   public final Set getKeys() {
      return this.indexMap.keySet();
   }

   @Override
   public boolean equals(Object other) {
      // Two lists match only if their names, lazily built comparison arrays, sizes and each
      // element's name and kind all agree. The same reference short-circuits to true.
      if (this != other) {
         if (other instanceof NameIndexedList) {
            TypeInfo otherInfo = (TypeInfo) other;
            String otherName = otherInfo.getName();
            if (this.name.equals(otherName)) {
               NameIndexedList otherList = (NameIndexedList) other;
               if (Arrays.equals((TypeInfo[]) this.equalityLazy.getValue(), (TypeInfo[]) otherList.equalityLazy.getValue())) {
                  int otherSize = otherInfo.getSize();
                  int count = this.size;
                  if (count == otherSize) {
                     for (int index = 0; index < count; index++) {
                        if (!Intrinsics.areEqual(this.getElement(index).getName(), otherInfo.getElement(index).getName())
                              || !Intrinsics.areEqual(this.getElement(index).getKind(), otherInfo.getElement(index).getKind())) {
                           return false;
                        }
                     }
                     return true;
                  }
               }
            }
         }
         return false;
      }
      return true;
   }

   @Override
   public final boolean isNullable() {
      return false;
   }

   @Override
   public TypeInfo getElement(int index) {
      // Forces the element array on first call; an index outside that array throws
      // ArrayIndexOutOfBoundsException.
      return ((SchemaEntry[]) this.elementsLazy.getValue())[index].getTypeInfo();
   }

   @Override
   public final boolean isFlagged(int index) {
      return this.flags[index];
   }

   @Override
   public int hashCode() {
      return ((Number) this.hashLazy.getValue()).intValue();
   }

   // Records the next element name; once the last one is set, builds the name-to-index map.
   public final void add(String elementName) {
      // Calling add more than size times overflows names and throws. For example, with size 2 the
      // first call writes slot 0, the second writes slot 1 and builds the map, and a third tries
      // slot 2.
      int index = this.lastIndex + 1;
      this.lastIndex = index;
      String[] allNames = this.names;
      allNames[index] = elementName;
      boolean[] allFlags = this.flags;
      int position = 0;
      allFlags[index] = false;
      this.elementLists[index] = null;
      if (index == this.size - 1) {
         // Duplicate names keep their last position because later puts overwrite earlier ones. For
         // example, names a, b, a map a to 2 and b to 1.
         HashMap map = new HashMap<>();
         int length = allNames.length;
         for (; position < length; position++) {
            Integer boxedPosition = position;
            map.put(allNames[position], boxedPosition);
         }
         this.indexMap = map;
      }
   }

   @Override
   public String toString() {
      // Renders as name(...) with the element indexes formatted by the helper and joined by
      // commas; a limit of -1 means nothing is truncated.
      return CollectionsKt.joinToString(LazyFactory.range(0, this.size), ", ", this.name.concat("("), ")", -1, "...", new IndexedFunction(10, this));
   }
}
