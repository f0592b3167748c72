/*
 * Handles a Boolean result in one of two ways, chosen by the mode fixed at construction: mode 0
 * starts a loading step on the target, and any other mode expands the target with the result.
 */
package app.notch;

import java.util.Objects;
import java.util.function.Consumer;

public final class BooleanConsumer implements Consumer<Boolean> {
    public final int mode;
    public final NotificationExpander target;

    public BooleanConsumer(NotificationExpander target, int mode) {
        this.mode = mode;
        this.target = target;
    }


    @Override
    public final void accept(Boolean result) {
        switch (mode) {
            case 0 -> {
                // Throws NullPointerException if the target context holds no source, and the cast
                // fails unless the source is an IslandAnimationController.
                IslandAnimationController owner =
                        Objects.requireNonNull(
                                (IslandAnimationController) target.context.source);
                target.startLoading(
                        new SettingSupplier(owner, 1),
                        new ConsumerCallback(
                                target, 16, result));
            }
            default -> {
                // Unboxing means a null result throws here.
                boolean approved = result;
                target.expand(approved);
            }

        }
    }
}
