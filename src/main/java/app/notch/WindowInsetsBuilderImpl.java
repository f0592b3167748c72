/*
 * Builds WindowInsetsCompat through the platform WindowInsets.Builder. Each overridden setter
 * writes one insets type into the builder. build() runs the inherited apply() step, wraps the
 * platform result and passes createConfig to its implementation through setSlots.
 */
package app.notch;

import androidx.core.view.WindowInsetsCompat;
import android.view.WindowInsets;
import androidx.core.graphics.Insets;

public class WindowInsetsBuilderImpl extends SlotController {
    public final WindowInsets.Builder builder;

    public WindowInsetsBuilderImpl() {
        this.builder = InsetsApiHelper.newBuilder();
    }

    /**
     * Starts from the given insets when they convert to platform insets, otherwise from an empty
     * builder.
     */
    public WindowInsetsBuilderImpl(WindowInsetsCompat windowInsets) {
        super(windowInsets);
        WindowInsets insets = windowInsets.toWindowInsets();
        this.builder = insets != null ? WindowInsetsHelper4.createBuilder(insets) : InsetsApiHelper.newBuilder();
    }

    @Override
    public WindowInsetsCompat build() {
        apply();
        WindowInsetsCompat windowInsets = WindowInsetsCompat.toWindowInsetsCompat(this.builder.build());
        windowInsets.impl.setSlots(this.createConfig);
        return windowInsets;
    }

    @Override
    public void bindPrimary(Insets slot32) {
        WindowInsets.Builder builder = this.builder;
        InsetsApiHelper.setSystemGestureInsets(builder, slot32.toPlatformInsets());
    }

    @Override
    public void onSlot32(Insets slot16) {
        WindowInsets.Builder builder = this.builder;
        InsetsApiHelper.setMandatorySystemGestureInsets(builder, slot16.toPlatformInsets());
    }

    @Override
    public void bindSecondary(Insets slot64) {
        WindowInsets.Builder builder = this.builder;
        InsetsApiHelper.setTappableElementInsets(builder, slot64.toPlatformInsets());
    }

    @Override
    public void onSlot16(Insets slot128) {
        WindowInsets.Builder builder = this.builder;
        InsetsApiHelper.setStableInsets(builder, slot128.toPlatformInsets());
    }

    @Override
    public void onSlot64(Insets slot256) {
        WindowInsets.Builder builder = this.builder;
        InsetsApiHelper.setSystemWindowInsets(builder, slot256.toPlatformInsets());
    }
}
