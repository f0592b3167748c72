/*
 * Base insets holder that keeps one WindowInsetsCompat and answers each query with a neutral
 * default. The three insets getters return the stored insets, system, tappable and per-type insets
 * are Insets.NONE, there is no cutout, and the holder is neither round nor consumed. inset returns
 * the shared CONSUMED value, and the setters and applyToView do nothing. Subclasses can override
 * any method, and equals and hashCode use the same getters, so overrides keep the two consistent.
 */
package app.notch;

import androidx.core.view.WindowInsetsCompat;
import android.view.View;

import java.util.Objects;
import androidx.core.graphics.Insets;

public class WindowInsetsHolder {
    public static final WindowInsetsCompat CONSUMED;
    public final WindowInsetsCompat insets;

    static {
        // The library's consumed insets, built by the builder for the running API level.
        CONSUMED = WindowInsetsCompat.CONSUMED;
    }

    public WindowInsetsHolder(WindowInsetsCompat windowInsetsCompat) {
        this.insets = windowInsetsCompat;
    }

    public void applyToView(View view) {
    }

    public WindowInsetsCompat getInsets() {
        return this.insets;
    }

    public WindowInsetsCompat getInsetsIgnoringVisibility() {
        return this.insets;
    }

    public WindowInsetsCompat getStableInsets() {
        return this.insets;
    }

    public DisplayCutoutCompat2 getDisplayCutout() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WindowInsetsHolder)) {
            return false;
        }
        WindowInsetsHolder windowInsetsHolder = (WindowInsetsHolder) o;
        // The stored insets object is not compared, so two holders with different insets but equal
        // getter results are equal.
        return isRound() == windowInsetsHolder.isRound() && isConsumed() == windowInsetsHolder.isConsumed() && Objects.equals(getSystemWindowInsets(), windowInsetsHolder.getSystemWindowInsets()) && Objects.equals(getTappableElementInsets(), windowInsetsHolder.getTappableElementInsets()) && Objects.equals(getDisplayCutout(), windowInsetsHolder.getDisplayCutout());
    }

    public Insets getInsetsForType(int i) {
        return Insets.NONE;
    }

    /**
     * Gesture, mandatory gesture and waterfall insets all return getSystemWindowInsets, so
     * overriding that one method changes all three.
     */
    public Insets getSystemGestureInsets() {
        return getSystemWindowInsets();
    }

    public Insets getTappableElementInsets() {
        return Insets.NONE;
    }

    @Override
    public int hashCode() {
        return Objects.hash(new Object[]{Boolean.valueOf(isRound()), Boolean.valueOf(isConsumed()), getSystemWindowInsets(), getTappableElementInsets(), getDisplayCutout()});
    }

    public Insets getMandatorySystemGestureInsets() {
        return getSystemWindowInsets();
    }

    public Insets getSystemWindowInsets() {
        return Insets.NONE;
    }

    public Insets getWaterfallInsets() {
        return getSystemWindowInsets();
    }

    public WindowInsetsCompat inset(int i, int i2, int i3, int i4) {
        return CONSUMED;
    }

    public boolean isConsumed() {
        return false;
    }

    public boolean isRound() {
        return false;
    }

    public void setOverrideInsets(Insets[] insets2Arr) {
    }

    public void setRootInsets(WindowInsetsCompat windowInsetsCompat) {
    }

    public void setTypeInsets(Insets insets2) {
    }
}
