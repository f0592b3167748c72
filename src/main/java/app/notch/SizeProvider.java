/*
 * Supplies the island height as an Integer: the controller's notch height, multiplied by 1.45 when
 * the geometry state is both folded and wide, then truncated. Both branches compute the same
 * value, so the mode does not change the result. For example, a height of 100 gives 145 when
 * folded and wide, and 100 otherwise.
 */
package app.notch;

import android.content.Context;

public final class SizeProvider implements ValueSupplier5 {

    public final int mode;

    public final AnimationBuilder builder;

    public SizeProvider(AnimationBuilder animationBuilder, Context context, int i) {
        this.mode = i;
        this.builder = animationBuilder;
    }

    @Override
    public final Object getValue() {
        switch (this.mode) {
            case 0: {
                IslandAnimationController controller = this.builder.controller;
                return (int) (controller.getNotchHeight() * (controller.geometry.getState().isFolded && controller.geometry.getState().isWide ? 1.45F : 1.0F));
            }
            default: {
                IslandAnimationController controller = this.builder.controller;
                return (int) (controller.getNotchHeight() * (controller.geometry.getState().isFolded && controller.geometry.getState().isWide ? 1.45F : 1.0F));
            }
        }
    }
}
