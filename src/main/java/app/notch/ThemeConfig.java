package app.notch;

import java.util.Objects;

/**
 * The display a notch layout was measured on: display id, rotation, real size in pixels, cutout
 * safe insets and the signature of the notch preferences.
 */
public final class ThemeConfig {
    public final int displayId;
    public final int rotation;
    public final int width;
    public final int height;
    public final int insetLeft;
    public final int insetTop;
    public final int insetRight;
    public final int insetBottom;
    public final String paramsSig;

    public ThemeConfig(int displayId, int rotation, int width, int height, int insetLeft, int insetTop,
                       int insetRight, int insetBottom, String paramsSig) {
        this.displayId = displayId;
        this.rotation = rotation;
        this.width = width;
        this.height = height;
        this.insetLeft = insetLeft;
        this.insetTop = insetTop;
        this.insetRight = insetRight;
        this.insetBottom = insetBottom;
        this.paramsSig = paramsSig;
    }

    /** Same display and rotation; size, insets and preferences may differ. */
    public boolean isCompatibleWith(ThemeConfig other) {
        return other != null && this.displayId == other.displayId && this.rotation == other.rotation;
    }

    /** Same display, rotation and size; only the insets or preferences may differ. */
    public boolean isSimilarTo(ThemeConfig other) {
        return isCompatibleWith(other) && this.width == other.width && this.height == other.height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ThemeConfig)) {
            return false;
        }
        ThemeConfig other = (ThemeConfig) o;
        return this.displayId == other.displayId && this.rotation == other.rotation
                && this.width == other.width && this.height == other.height
                && this.insetLeft == other.insetLeft && this.insetTop == other.insetTop
                && this.insetRight == other.insetRight && this.insetBottom == other.insetBottom
                && Objects.equals(this.paramsSig, other.paramsSig);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayId, rotation, width, height, insetLeft, insetTop, insetRight, insetBottom, paramsSig);
    }

    @Override
    public String toString() {
        return "ThemeConfig(displayId=" + displayId + ", rotation=" + rotation + ", width=" + width
                + ", height=" + height + ", insets=" + insetLeft + "," + insetTop + "," + insetRight + ","
                + insetBottom + ")";
    }
}
