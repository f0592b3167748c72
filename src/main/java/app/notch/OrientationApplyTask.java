/*
 * Deferred runnable that applies a scheduled orientation update only while it is still current.
 * The global generation, the scheduled surface, the scheduled layout and the owner's epoch must
 * all match the values captured at creation; any mismatch makes the run a no-op.
 */
package app.notch;

import cook.display.CookOrientationRootLayout;

public final class OrientationApplyTask implements Runnable {

        public final long token;
        public final PinnedSurface owner;
        public final CookOrientationRootLayout container;
        public final int version;


        public OrientationApplyTask(long token, PinnedSurface owner, CookOrientationRootLayout container, int version) {
            this.token = token;
            this.owner = owner;
            this.container = container;
            this.version = version;
        }
        @Override
        public final void run() {
            if (PinnedSurface.generation != token) return;
            if (PinnedSurface.scheduledSurface.get() != owner) return;
            if (PinnedSurface.scheduledLayout.get() != container) return;
            if (owner.epoch != version) return;
            PinnedSurface.clearScheduled();
            owner.updateVisibility();
        }
    }
