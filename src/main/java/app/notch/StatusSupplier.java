/*
 * Supplier over a host's island controller whose result depends on kind. Kind 0 yields a Boolean
 * that is true in landscape rotation or when the notch is not fixed. Kind 1 yields a TimedFlag
 * holding the paused state and the milliseconds elapsed since the dismissal state's startedAt.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.os.SystemClock;

import java.util.function.Supplier;

public final class StatusSupplier implements Supplier {
	public final NotificationDismissal owner;
	public final int kind;

	public StatusSupplier(NotificationDismissal owner, AccessibilityService service) {
		kind = 0;
		this.owner = owner;
	}

	/**
	 * Without a service argument, the supplier is built as kind 1.
	 */
	public StatusSupplier(NotificationDismissal owner) {
		kind = 1;
		this.owner = owner;
	}

	@Override
	public final Object get() {
		switch (kind) {
			case 0: {
				NotificationDismissController controller = owner.host;
				// isLandscapeRotation() runs first, and its true result short-circuits the fixed-notch
				// check.
				return ((IslandAnimationController) controller.ownerSession).geometry.isLandscapeRotation()
						|| !((IslandAnimationController) controller.ownerSession).isFixedNotch();
			}

			default: {
				NotificationDismissController controller = owner.host;
				boolean paused = ((IslandAnimationController) controller.ownerSession).isPaused();
				// Elapsed realtime is used on both sides, so the difference does not move when the
				// wall clock changes.
				long elapsed = SystemClock.elapsedRealtime() - ((DataSourceHolder) controller.dismissState).startedAt;
				return new TimedFlag(elapsed, paused);
			}
		}
	}
}
