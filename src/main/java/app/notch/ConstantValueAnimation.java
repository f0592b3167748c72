/*
 * Yields one fixed value whatever the progress. It starts with an empty keyframe list and reports
 * an end fraction of 1. Its holder computes the value with the same object as both start and end
 * and the current progress as every fraction argument.
 */
package app.notch;

import java.util.Collections;

public final class ConstantValueAnimation extends BaseAnimation {
    public final Object value;

    public ConstantValueAnimation(TaggedHolder holder, Object obj) {
        super(Collections.EMPTY_LIST);
        setHolder(holder);
        this.value = obj;
    }

    @Override
    public final void dispose() {
        // Without a holder nothing is disposed.
        if (this.holder == null) {
            return;
        }
        super.dispose();
    }

    @Override
    public final float getEndFraction() {
        return 1.0f;
    }

    @Override
    public final Object computeValue() {
        TaggedHolder taggedHolder = this.holder;
        Object value = this.value;
        return taggedHolder.computeValue(0.0f, 0.0f, value, value, this.progress, this.progress, this.progress);
    }

    @Override
    public final void setProgress(float f) {
        this.progress = f;
    }

    @Override
    public final Object computeValueAt(AnimationFrame frame, float f) {
        return computeValue();
    }
}
