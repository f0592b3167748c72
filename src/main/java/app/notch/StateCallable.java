/*
 * Reads NotificationAppearance values as a Callable: kind 0 returns getColors(null), and any other
 * kind returns an int array of the subtext, title and button text sizes, in that order.
 */
package app.notch;

import java.util.concurrent.Callable;

public final class StateCallable implements Callable {
    public final int kind;
    public final NotificationAppearance source;

    public StateCallable(NotificationAppearance source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override  // java.util.concurrent.Callable
    public final Object call() {
        switch(this.kind) {
            case 0: {
                return this.source.getColors(null);
            }
            default: {
                NotificationAppearance appearance = this.source;
                return new int[]{appearance.getSubTextSize(), appearance.getTitleTextSize(), appearance.getButtonTextSize()};
            }
        }
    }
}
