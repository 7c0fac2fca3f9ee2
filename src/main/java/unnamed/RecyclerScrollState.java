/*
 * Plain mutable record of a RecyclerView with scroll, count and animating fields.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerScrollState {
   public int scrollX;
   public int scrollY;
   public int itemCount;
   public boolean isAnimating;
   public RecyclerView recyclerView;
}
