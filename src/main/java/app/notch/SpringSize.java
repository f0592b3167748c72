/*
 * Equality and hashing cover all three fields, so two instances with the same width, height and
 * progress are interchangeable as map keys or in comparisons.
 */
package app.notch;

/**
 * Immutable spring-animated size plus animation progress.
 */
public final class SpringSize {

    public final int width;

    public final int height;

    public final float progress;

    /**
     * Parameter order is width, progress, height, which differs from the field order. Passing the
     * two ints in swapped places still compiles.
     */
    public SpringSize(int width, float progress, int height) {
        this.width = width;
        this.height = height;
        this.progress = progress;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SpringSize)) {
            return false;
        }
        SpringSize that = (SpringSize) other;
        return this.width == that.width
                && this.height == that.height
                && Float.compare(this.progress, that.progress) == 0;
    }

    @Override
    public final int hashCode() {
        int result = Integer.hashCode(this.width);
        result = (31 * result) + Integer.hashCode(this.height);
        result = (31 * result) + Float.hashCode(this.progress);
        return result;
    }

    @Override
    public final String toString() {
        // Prints the label SpringSizeValues rather than the class name.
        return "SpringSizeValues(width=" + width + ", height=" + height + ", progress=" + progress + ")";
    }
}
