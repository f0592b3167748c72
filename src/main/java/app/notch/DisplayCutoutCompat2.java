/*
 * Wraps a platform display cutout so that two wrappers compare equal when their cutouts are equal,
 * with hashing and text form taken from the wrapped cutout.
 */
package app.notch;

import android.view.DisplayCutout;

import java.util.Objects;

public final class DisplayCutoutCompat2 {
    public final DisplayCutout mDisplayCutout;

    public DisplayCutoutCompat2(DisplayCutout displayCutout) {
        this.mDisplayCutout = displayCutout;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || DisplayCutoutCompat2.class != obj.getClass()) {
            return false;
        }
        // Objects.equals also lets two wrappers that both hold null compare equal.
        return Objects.equals(this.mDisplayCutout, ((DisplayCutoutCompat2) obj).mDisplayCutout);
    }

    @Override
    public final int hashCode() {
        return this.mDisplayCutout.hashCode();
    }

    @Override
    public final String toString() {
        return "DisplayCutoutCompat{" + this.mDisplayCutout + "}";
    }
}
