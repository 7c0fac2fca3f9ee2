/*
 * Wraps another drawable's constant state so each drawable created from it comes back inside a
 * DelegatingDrawable. Theme and configuration queries pass straight through to baseState.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class WrappedConstantState extends Drawable.ConstantState {
    public final Drawable.ConstantState baseState;

    public WrappedConstantState(Drawable.ConstantState state) {
        this.baseState = state;
    }

    @Override // android.graphics.drawable.Drawable.ConstantState
    public final boolean canApplyTheme() {
        return this.baseState.canApplyTheme();
    }

    @Override // android.graphics.drawable.Drawable.ConstantState
    public final int getChangingConfigurations() {
        return this.baseState.getChangingConfigurations();
    }

    @Override // android.graphics.drawable.Drawable.ConstantState
    public final Drawable newDrawable() {
        // The new inner drawable reports invalidation and scheduling through the container's
        // callback field, so its redraw requests reach the container side.
        DelegatingDrawable drawableContainer = new DelegatingDrawable(null);
        Drawable newDrawable = this.baseState.newDrawable();
        drawableContainer.drawable = newDrawable;
        newDrawable.setCallback(drawableContainer.callback);
        return drawableContainer;
    }

    @Override // android.graphics.drawable.Drawable.ConstantState
    public final Drawable newDrawable(Resources resources) {
        // Works the same as above, with the resources passed to the base state's own factory.
        DelegatingDrawable drawableContainer = new DelegatingDrawable(null);
        Drawable newDrawable = this.baseState.newDrawable(resources);
        drawableContainer.drawable = newDrawable;
        newDrawable.setCallback(drawableContainer.callback);
        return drawableContainer;
    }

    @Override // android.graphics.drawable.Drawable.ConstantState
    public final Drawable newDrawable(Resources resources, Resources.Theme theme) {
        DelegatingDrawable drawableContainer = new DelegatingDrawable(null);
        // Passes both resources and theme to the base state; all three factories require baseState
        // to be non-null.
        Drawable newDrawable = this.baseState.newDrawable(resources, theme);
        drawableContainer.drawable = newDrawable;
        newDrawable.setCallback(drawableContainer.callback);
        return drawableContainer;
    }
}
