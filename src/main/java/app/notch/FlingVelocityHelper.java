/*
 * Static wrappers over ViewConfiguration's per-device fling velocity limits, which take a device
 * id, motion axis and input source and return pixels-per-second values scaled for the display.
 */
package app.notch;

import android.view.ViewConfiguration;

public abstract class FlingVelocityHelper {
	
	public static int minFlingVelocity(ViewConfiguration config, int deviceId, int axis, int source) {
		return config.getScaledMinimumFlingVelocity(deviceId, axis, source);
	}
	
	public static int maxFlingVelocity(ViewConfiguration config, int deviceId, int axis, int source) {
		return config.getScaledMaximumFlingVelocity(deviceId, axis, source);
	}

}
