/*
 * A Drawable.ConstantState that passes theme and configuration queries to a wrapped state. On
 * every newDrawable call it builds a fresh VectorConstants whose delegateDrawable is the wrapped
 * state's new drawable. The cast to VectorDrawable throws ClassCastException if the wrapped state
 * yields any other drawable type.
 */
package app.notch;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;

public final class WrappedVectorState extends Drawable.ConstantState {
    public final Drawable.ConstantState wrapped;

    @Override 
    public final boolean canApplyTheme() {
        return wrapped.canApplyTheme();
    }

    @Override 
    public int getChangingConfigurations() {
        return wrapped.getChangingConfigurations();
    }

    @Override 
    public final Drawable newDrawable() {
        VectorDrawableBase wrapper = new VectorConstants();
        wrapper.delegateDrawable = (VectorDrawable) wrapped.newDrawable();
        return wrapper;
    }

    @Override 
    public final Drawable newDrawable(Resources resources) {
        VectorDrawableBase wrapper = new VectorConstants();
        // The resources and theme overloads pass their arguments through unchanged, so each
        // wrapper's delegate is built for the caller's resources.
        wrapper.delegateDrawable = (VectorDrawable) wrapped.newDrawable(resources);
        return wrapper;
    }

    @Override 
    public final Drawable newDrawable(Resources resources, Resources.Theme theme) {
        VectorDrawableBase wrapper = new VectorConstants();
        wrapper.delegateDrawable = (VectorDrawable) wrapped.newDrawable(resources, theme);
        return wrapper;
    }

    public WrappedVectorState(Drawable.ConstantState wrapped) {
        this.wrapped = wrapped;
    }
}
