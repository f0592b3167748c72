/*
 * BoundsMeasurer that ignores the rectangle and always returns the size given at construction. Two
 * instances are equal when their sizes compare equal with ==, and the hash is derived from the
 * boxed size.
 */
package app.notch;

import android.graphics.RectF;

import java.util.Arrays;

public final class FixedCornerSize implements BoundsMeasurer {
    public final float size;

    public FixedCornerSize(float size) {
        this.size = size;
    }

    @Override
    public final float measure(RectF rectF) {
        return this.size;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FixedCornerSize)) {
            return false;
        }

        FixedCornerSize other = (FixedCornerSize) o;
        return this.size == other.size;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{Float.valueOf(this.size)});
    }
}
