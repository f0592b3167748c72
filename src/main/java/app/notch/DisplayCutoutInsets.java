/*
 * Adds display-cutout access to the insets wrapper. Consuming the cutout returns a new compat
 * object wrapping the platform result, and the cutout getter yields null when the platform reports
 * no cutout.
 */
package app.notch;

import androidx.core.view.WindowInsetsCompat;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.util.Objects;

public class DisplayCutoutInsets extends WindowInsetsImpl {
    public DisplayCutoutInsets(WindowInsetsCompat windowCompat, WindowInsets windowInsets) {
        super(windowCompat, windowInsets);
    }

    @Override
    public WindowInsetsCompat consumeDisplayCutoutInsets() {
        return WindowInsetsCompat.toWindowInsetsCompat(platformInsets.consumeDisplayCutout());
    }

    @Override
    public DisplayCutoutCompat2 getDisplayCutoutCompat() {
        DisplayCutout displayCutout = platformInsets.getDisplayCutout();
        return displayCutout == null ? null : new DisplayCutoutCompat2(displayCutout);
    }

    @Override
    public boolean equals(Object miscObj) {
        if (this == miscObj) {
            return true;
        }
        if (!(miscObj instanceof DisplayCutoutInsets)) {
            return false;
        }

        DisplayCutoutInsets other = (DisplayCutoutInsets) miscObj;
        final WindowInsets insets = other.platformInsets;
        final WindowInsets windowInsets = this.platformInsets;
        // Equal only to another DisplayCutoutInsets whose platform insets and consumed insets are
        // both equal to this one's.
        return Objects.equals(windowInsets, insets) &&  Objects.equals(consumedInsets, other.consumedInsets);
    }

    @Override
    public int hashCode() {
        // Hashes the platform insets alone. This stays consistent with equals, because equal
        // objects have equal platform insets.
        return platformInsets.hashCode();
    }
}
