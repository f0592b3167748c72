package app.notch;

import android.view.View;

import java.util.function.Supplier;

/**
 * What the notification page manager builds its native pages with: delegate creates a page's
 * work, island is the island side (its overlay switch and the page it shows now) and owner gives
 * the active page root.
 */
public final class NativeOwner {
    /** Turns the island overlay on or off. */
    public interface OverlaySwitch {
        void setActive(boolean active);
    }

    /** The page root currently active, or null. */
    public interface RootOwner {
        View activeRoot();
    }

    /** The island side: its overlay and the page it shows now (null when none). */
    public static final class Island {
        public final OverlaySwitch overlay;
        public final Supplier<? extends View> page;

        public Island(OverlaySwitch overlay, Supplier<? extends View> page) {
            this.overlay = overlay;
            this.page = page;
        }

        public final View currentPage() {
            return page.get();
        }
    }

    public final TaskFactory3 delegate;
    public final Island island;
    public final RootOwner owner;

    public NativeOwner(TaskFactory3 delegate, Island island, RootOwner owner) {
        this.delegate = delegate;
        this.island = island;
        this.owner = owner;
    }
}
