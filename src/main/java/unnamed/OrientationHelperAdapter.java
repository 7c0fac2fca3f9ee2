/*
 * Reports child bounds along one axis of a RecyclerView layout manager. Orientation 0 uses left,
 * right and width, and any other value uses top, bottom and height. Start and end positions count
 * item decorations and the child's margins. getStartAfterPadding and getEnd give the padded limits
 * of the same axis, in the same coordinates.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public final class OrientationHelperAdapter implements BoundsCallback {
   public final int orientation;
   public final RecyclerView.LayoutManager layoutManager;

   public OrientationHelperAdapter(RecyclerView.LayoutManager layoutManager, int orientation) {
      this.orientation = orientation;
      this.layoutManager = layoutManager;
   }

   @Override
   public final int getDecoratedEnd(View view) {
      switch (this.orientation) {
         case 0: {
            // The cast assumes every child carries ChildLayoutParams. A child with other params
            // throws ClassCastException.
            ViewGroup.MarginLayoutParams params = (ChildLayoutParams)view.getLayoutParams();
            // The end moves out past the decorated edge by the margin: decorated right 300 with
            // rightMargin 8 gives 308.
            return this.layoutManager.getDecoratedRight(view) + params.rightMargin;
         }
         default: {
            ViewGroup.MarginLayoutParams params = (ChildLayoutParams)view.getLayoutParams();
            return this.layoutManager.getDecoratedBottom(view) + params.bottomMargin;
         }
      }
   }

   @Override
   public final int getDecoratedStart(View view) {
      switch (this.orientation) {
         case 0: {
            ViewGroup.MarginLayoutParams params = (ChildLayoutParams)view.getLayoutParams();
            // The start moves back by the margin: decorated left 20 with leftMargin 8 gives 12.
            return this.layoutManager.getDecoratedLeft(view) - params.leftMargin;
         }
         default: {
            ViewGroup.MarginLayoutParams params = (ChildLayoutParams)view.getLayoutParams();
            return this.layoutManager.getDecoratedTop(view) - params.topMargin;
         }
      }
   }

   @Override
   public final int getEnd() {
      switch (this.orientation) {
         case 0:
            // The end is the inner far edge: width 1080 minus paddingRight 16 gives 1064.
            return this.layoutManager.getWidth() - this.layoutManager.getPaddingRight();
         default:
            return this.layoutManager.getHeight() - this.layoutManager.getPaddingBottom();
      }
   }

   @Override
   public final View getChildAt(int index) {
      switch (this.orientation) {
         case 0:
            // Both branches return the same child, since child order does not depend on the axis.
            return this.layoutManager.getChildAt(index);
         default:
            return this.layoutManager.getChildAt(index);
      }
   }

   @Override
   public final int getStartAfterPadding() {
      switch (this.orientation) {
         case 0:
            return this.layoutManager.getPaddingLeft();
         default:
            return this.layoutManager.getPaddingTop();
      }
   }
}
