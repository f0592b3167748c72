/*
 * Animator step that writes the value for the current fraction into values[0] and applies it to
 * the target view attribute, so values needs at least one slot before applyValue runs.
 */
package app.notch;

import android.view.View;

public final class FloatPropertySetter extends BackAnimatorBase2 {
    public ViewAttribute target;
    public float[] values;

    @Override
    public final void setTarget(ViewAttribute target) {
        this.target = target;
    }

    @Override
    public final void applyValue(View view, float fraction) {
        this.values[0] = valueAt(fraction);
        ContextHelper.applyProperty(this.target, view, this.values);
    }
}
