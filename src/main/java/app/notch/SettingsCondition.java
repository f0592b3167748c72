package app.notch;

import android.app.KeyguardManager;

import java.util.function.BooleanSupplier;

/**
 * Answers a yes/no question about a NativeScene, picked by step. Some steps read stored
 * preferences, with a default used when the preference is unset. Others check the device lock,
 * whether the service is active, or the restricted flag.
 */
public final class SettingsCondition implements BooleanSupplier {
	public final int step;
	public final NativeScene owner;

	public SettingsCondition(NativeScene owner, int step) {
		this.step = step;
		this.owner = owner;
	}

	@Override
	public boolean getAsBoolean() {
		switch (step) {
			case 0:
				// The touch owner is refreshed before the static ready flag is read.
				owner.touchOwner.refresh();
				return MediaSessionTracker.ready;
			case 3:
				return owner.isDeviceLocked();
			case 5:
			case 6:
			case 10:
				return owner.getPrefBoolean("key_allow_small_notif_in_lock", true);
			case 7:
				return owner.getPrefBoolean("key_never_notch_content_disappear", false);
			case 12:
				return owner.getPrefBoolean("key_show_padlock_on_notch", true);
			case 15:
				KeyguardManager keyguardManager = owner.service.getSystemService(KeyguardManager.class);
				// A missing KeyguardManager counts as unlocked.
				return keyguardManager != null && keyguardManager.isKeyguardLocked();
			case 8:
				return owner.isActiveService(owner.service) && owner.state.smallSlot(NotchLayoutType.NOTIFICATION).view != null;
			case 1:
			case 2:
			case 4:
			case 9:
			case 11:
			case 13:
			case 14:
				return owner.isActiveService(owner.service);
			default:
				// Steps not listed, such as 16 or negative values, return the restricted flag.
				return owner.restricted;
		}
	}
}
