/*
 * Routes shared-preference change events to one of many UI and feature objects, using the integer
 * kind chosen at construction to pick both the target's type and the keys it cares about. Each
 * branch casts the stored target, filters the changed key and then refreshes, invalidates or posts
 * a task to that target's handler. A null key, which Android delivers when preferences are
 * cleared, is treated by most branches as "everything changed". Several branches remove a pending
 * runnable before posting it again, so a burst of changes leaves only one refresh queued.
 */
package app.notch;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import cook.duo.CookDuoView;
import cook.navigation.CookRootPageHeaderView;

public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Must match the runtime type of target for the chosen branch, otherwise the cast throws
	 * ClassCastException on the first change. Kinds 0–28 have their own branches; every other
	 * value falls through to the ContentStateManager branch at the end.
	 */
	public final int kind;
	public final Object target;

	public PreferenceChangeListener(Object target, int kind)
	{
		this.kind = kind;
		this.target = target;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
		int i = kind;
		Object object = target;

		if (i == 0) {
			AppColorPanel panel = (AppColorPanel) object;
			if (key == null || "key_auto_color_app_wise".equals(key)
					|| key.startsWith("notch_custom_app_color_")) {
				// Posted to the panel's UI handler rather than run inline, since this callback may
				// arrive off the main thread.
				panel.uiHandler.post(new OwnerTask(panel, 0));
			}
			return;
		}

		if (i == 1) {
			BluetoothSession bluetooth = (BluetoothSession) object;
			if (key == null || "isIslandEnabled".equals(key)
					|| "key_show_bluetooth".equals(key)
					|| "key_bluetooth_stay_seconds".equals(key)
					|| "key_bluetooth_stay_always".equals(key)
					|| "key_bluetooth_in_lock_screen".equals(key)
					|| "key_ear_buds_position".equals(key)
					|| "key_neck_bands_position".equals(key)
					|| "key_head_phone_position".equals(key)
					|| "key_smart_watch_position".equals(key)
					|| "key_speaker_position".equals(key)) {
				bluetooth.mainHandler.post(new ControllerTask2(bluetooth, 0));
			}
			return;
		}

		if (i == 2) {
			BorderAnimationController border = (BorderAnimationController) object;
			if (border.rootView == null) {
				return;
			}
			if (key == null || "key_flashy_border_enabled".equals(key) || key.startsWith("border_animation_")) {
				// Remove-then-post coalesces changes: if three border_animation_ keys change
				// before the view's queue runs, only one refreshTask run remains queued.
				border.rootView.removeCallbacks(border.refreshTask);
				border.rootView.post(border.refreshTask);
			}
			return;
		}

		if (i == 3) {
			ChargingAlertController charging = (ChargingAlertController) object;
			// The null test comes first so the string calls below never see null;
			// contains("charging") matches any key with that substring anywhere in it.
			if (key == null || key.contains("charging") || key.equals("key_low_battery_enable")
					|| key.equals("isIslandEnabled") || key.equals("keyNotchStyle")
					|| key.equals("ConfigurationFoldable") || key.equals("notchWidth")
					|| key.equals("notchHeight") || key.equals("x_coordinate")
					|| key.equals("y_coordinate") || key.startsWith("hidenotch_")
					|| key.startsWith("key_show_notch_in_landscape")
					|| key.startsWith("key_show_fixed_notch_in_landscape")) {
				DeferredAction2 task = new DeferredAction2(charging, 8, key);
				// On the main thread the task runs at once; otherwise it is posted, and a false
				// from post (a looper that is exiting) becomes an exception instead of a silently
				// lost update.
				if (Looper.myLooper() == Looper.getMainLooper()) {
					task.run();
				} else if (!charging.mainHandler.post(task)) {
					throw new IllegalStateException("Charging preference dispatch rejected");
				}
			}
			return;
		}

		if (i == 4) {
			ChargingPanel chargingPanel = (ChargingPanel) object;
			// The duration key starts with cook_charging_ too, so it is excluded first; unlike
			// most branches, a null key is ignored here rather than triggering a rebuild.
			if (key == null || key.equals("cook_charging_animation_duration")) return;
			if (key.startsWith("cook_charging_") || key.equals("key_charging_connect_popup")) {
				chargingPanel.buildPanel();
			}
			return;
		}

		if (i == 5) {
			CornerRadiusController cornerController = (CornerRadiusController) object;
			if (cornerController.displayRoot == null) {
				return;
			}
			// Only these two exact keys trigger the task; a null key matches neither, so clearing
			// preferences does not refresh this controller.
			if ("key_show_fixed_notch_in_landscape".equals(key)
					|| "key_show_notch_in_landscape".equals(key)) {
				cornerController.displayRoot.removeCallbacks((Runnable) cornerController.dismissTask);
				cornerController.displayRoot.post((Runnable) cornerController.dismissTask);
			}
			return;
		}

		if (i == 6) {
			NotchController3 notchController = (NotchController3) object;
			if (notchController.displayRoot == null) {
				return;
			}
			if (key == null || "key_flashy_border_enabled".equals(key)) {
				notchController.displayRoot.post(notchController.deferredUpdate);
			}
			return;
		}

		if (i == 7) {
			NetworkStateMonitor monitor = (NetworkStateMonitor) object;
			if (key == null || "show_clock".equals(key)) {
				// The time tick is updated before the state is published, so the published state
				// reflects the new clock setting.
				monitor.updateTimeTick();
				monitor.publishState();
			}
			return;
		}

		if (i == 8) {
			CookDuoView view = (CookDuoView) object;
			if (key == null || "show_clock".equals(key) || "swap_modules".equals(key)) {
				// postInvalidate is usable from any thread, so no handler is needed here.
				view.postInvalidate();
			}
			return;
		}

		if (i == 9) {
			ExpandedWeatherOwner weatherOwner = (ExpandedWeatherOwner) object;
			if (key == null || key.equals("isIslandEnabled") || key.equals("key_weather_in_notch")
					|| key.equals("key_weather_in_lock_screen")
					|| key.equals("key_weather_auto_detect") || key.startsWith("weather_manual_")) {
				WeatherTask task = new WeatherTask(weatherOwner, 4);
				if (Looper.myLooper() == Looper.getMainLooper()) {
					task.run();
				} else if (!weatherOwner.handler.post(task)) {
					throw new IllegalStateException("Weather setting dispatch rejected");
				}
			}
			return;
		}

		if (i == 10) {
			FeatureStatusBinder settings = (FeatureStatusBinder) object;
			if (settings.rootView == null) {
				return;
			}
			EventModeConfig[] features = FeatureStatusBinder.FEATURES;
			// Visits only the first nine entries of FEATURES, so that array must hold at least
			// nine. A feature matches only when the event came from that feature's own preference
			// store (compared by identity) and the key is its event key; the first match queues
			// one refresh and returns.
			for (int index = 0; index < 9; index++) {
				EventModeConfig feature = features[index];
				if (prefs == settings.prefsFor(feature.duoMode)
						&& (key == null || feature.eventKey.equals(key))) {
					settings.rootView.removeCallbacks(settings.refreshTask);
					settings.rootView.post(settings.refreshTask);
					return;
				}
			}
			return;
		}

		if (i == 11) {
			ThemeManager theme = (ThemeManager) object;
			if ("key_current_theme_mode".equals(key)) {
				android.app.Activity activity = theme.activity;
				View view = activity.getWindow().getDecorView();
				// Removal and post both go to the window's decor view, so repeated theme changes
				// leave a single pending refresh.
				view.removeCallbacks(theme.refreshTask);
				activity.getWindow().getDecorView().post(theme.refreshTask);
			}
			return;
		}

		if (i == 12) {
			IslandMasterSwitch masterSwitch = (IslandMasterSwitch) object;
			if ("isIslandEnabled".equals(key)) {
				if (masterSwitch.activity != null) {
					masterSwitch.refreshUi();
				}
			}
			return;
		}

		if (i == 13) {
			NotchController2 leftController = (NotchController2) object;
			// Reacts to every key, null included: it reloads preferences and then redraws all
			// three layouts of the host.
			leftController.loadPreferences();
			leftController.host.realSmallLayout.invalidate();
			leftController.host.bigLayout.invalidate();
			leftController.host.roundedSmallLayout.invalidate();
			return;
		}

		if (i == 14) {
			LiveAlertsSession alerts = (LiveAlertsSession) object;
			// A null key cancels both demos and bumps the generation; a specific key affects only
			// its own entry.
			if (key != null) {
				if ("key_show_hotspot".equals(key)) {
					alerts.cancelDemo(SwitchId.HOTSPOT);
				}
			} else {
				alerts.cancelDemo(SwitchId.HOTSPOT);
			}
			if (key == null || "key_face_unlock_in_notch".equals(key)) {
				alerts.cancelDemo(SwitchId.FACE_UNLOCK);
			}
			if (key == null || "key_show_voiceRecording".equals(key)) {
				alerts.generation++;
			}
			return;
		}

		if (i == 15) {
			((DisplayController) object).refresh();
			return;
		}

		if (i == 16) {
			NotchBorderController borderController = (NotchBorderController) object;
			// Once closed, the controller ignores all later changes.
			if (borderController.closed) {
				return;
			}
			if (key == null || key.startsWith("border_animation_")) {
				borderController.handler.removeCallbacks(borderController.showRunnable);
				borderController.handler.post(borderController.showRunnable);
			}
			return;
		}

		if (i == 17) {
			IslandAnimationController animationController = (IslandAnimationController) object;
			if (key == null || "isIslandEnabled".equals(key)) {
				// Clears the cached Boolean so it is no longer held for later use.
				animationController.islandEnabled = null;
			}
			return;
		}

		if (i == 18) {
			NotchGeometryOwner owner = (NotchGeometryOwner) object;
			if (owner.closed) {
				return;
			}
			NotchSettings geometrySettings = owner.prefs;
			boolean refresh = false;
			// The source store is found by identity: the secondary store drives the width-extra
			// caches and the primary store drives configuration keys. A change from any other
			// store leaves refresh false.
			if (prefs == (SharedPreferences) geometrySettings.secondary) {
				if ("key_big_view_width_extra".equals(key) || key == null) {
					// For example, key_big_view_width_extra arriving from the secondary store
					// clears cachedExtraWidth, sets refresh, and delayedTask is reposted once
					// below.
					owner.cachedExtraWidth = null;
					refresh = true;
				}
				if ("key_fold_status_big_view_width_extra".equals(key) || key == null) {
					owner.cachedFoldPercent = null;
					refresh = true;
				}
			} else if (prefs == (SharedPreferences) geometrySettings.primary) {
				if (key != null) {
					// Only these six exact keys count; anything else from the primary store leaves
					// refresh false.
					boolean relevant = "Configuration".equals(key)
							|| "ConfigurationWidth".equals(key)
							|| "ConfigurationHeight".equals(key)
							|| "ConfigurationOrientation".equals(key)
							|| "ConfigurationFoldable".equals(key)
							|| "keyNotchStyle".equals(key);
					refresh = refresh || relevant;
				} else {
					refresh = true;
				}
			}
			if (refresh) {
				owner.handler.removeCallbacks(owner.delayedTask);
				if (!owner.handler.post(owner.delayedTask)) {
					throw new IllegalStateException("Native geometry refresh rejected");
				}
			}
			return;
		}

		if (i == 19) {
			PrivacyIndicator indicator = (PrivacyIndicator) object;
			if (key == null || key.equals("notchWidth") || key.equals("notchHeight")
					|| key.equals("x_coordinate") || key.equals("y_coordinate")
					|| key.equals("keyNotchStyle") || key.startsWith("Notch_position_")
					|| key.startsWith("Configuration") || key.contains("landscape")) {
				// The dismiss task is only queued while a show request is active and the indicator
				// is not closed.
				if (indicator.showRequest != 0 && !indicator.closed) {
					indicator.mainHandler.removeCallbacks(indicator.dismissTask);
					indicator.mainHandler.post(indicator.dismissTask);
				}
			}
			return;
		}

		if (i == 20) {
			((QuickContentController) object).requestRefresh();
			return;
		}

		if (i == 21) {
			QuickViewController quickView = (QuickViewController) object;
			if (key == null || "isIslandEnabled".equals(key) || "key_show_control_panel".equals(key)
					|| "key_controlpanel_in_lock_screen".equals(key) || "cook_hide_idle_quick".equals(key)
					|| "cook_hide_idle_weather".equals(key)) {
				// getBoolean reads the value just written; when the control panel is turned off
				// (or the key is missing, defaulting to false) the view is hidden at once, before
				// the deferred starter is posted.
				if ("key_show_control_panel".equals(key) && !prefs.getBoolean(key, false)) {
					quickView.hide();
				}
				quickView.handler.post(new DeferredStarter(quickView, 1));
			}
			return;
		}

		if (i == 22) {
			StepCounter counter = (StepCounter) object;
			if ("key_show_stepsCount".equals(key)) {
				counter.mainHandler.post(new DelayedRunnable(counter, 17));
			}
			return;
		}

		if (i == 23) {
			NativeScene scene = (NativeScene) object;
			// The cached value for this key is dropped under the cache's own lock for every
			// change, even when the scene is closed; the follow-up task is only posted while it is
			// open.
			synchronized (scene.prefCache) {
				scene.prefCache.remove(key);
			}
			if (!scene.closed) {
				scene.mainHandler.post(new RunnableTask(scene, 25, key));
			}
			return;
		}

		if (i == 24) {
			CookRootPageHeaderView header = (CookRootPageHeaderView) object;
			// Only the theme-mode key reaches the header; a null key does nothing here.
			if ("key_current_theme_mode".equals(key)) {
				header.applyTheme();
			}
			return;
		}

		if (i == 25) {
			RoundCircleSizer sizer = (RoundCircleSizer) object;
			if (sizer.released) {
				return;
			}
			if (key == null || "notchHeight".equals(key)) {
				// On the main thread the size is applied directly; on other threads the refresh
				// task is coalesced and posted to the main handler.
				if (Looper.myLooper() == Looper.getMainLooper()) {
					sizer.applySize();
				} else {
					sizer.mainHandler.removeCallbacks(sizer.refreshTask);
					sizer.mainHandler.post(sizer.refreshTask);
				}
			}
			return;
		}

		if (i == 26) {
			SmallIconLayout small = (SmallIconLayout) object;
			if (small.closed) {
				return;
			}
			boolean refresh = key == null;
			if (!refresh) {
				// Since && binds tighter than ||, this reads as (primary store and notchHeight) or
				// (secondary store and key_notif_img_height); notchHeight arriving from the
				// secondary store gives false.
				refresh = prefs == small.primaryPrefs && "notchHeight".equals(key)
						|| prefs == small.secondaryPrefs && "key_notif_img_height".equals(key);
			}
			if (refresh) {
				if (Looper.myLooper() == Looper.getMainLooper()) {
					small.refreshNotchHeight();
				} else {
					small.handler.removeCallbacks(small.refreshTask);
					small.handler.post(small.refreshTask);
				}
			}
			return;
		}

		if (i == 27) {
			IslandSession session = (IslandSession) object;
			if (session.closed) {
				return;
			}
			boolean refresh = key == null;
			if (!refresh) {
				// Same grouping as above: notchHeight must come from prefs and key_rotation_enable
				// from settings, each compared by identity.
				refresh = prefs == (SharedPreferences) session.prefs && "notchHeight".equals(key)
						|| prefs == (SharedPreferences) session.settings && "key_rotation_enable".equals(key);
			}
			if (refresh) {
				if (Looper.myLooper() == Looper.getMainLooper()) {
					session.refreshNotchSize();
				} else {
					// Off the main thread the host is used as a Handler and the worker as the
					// runnable, removed first so only one run stays queued.
					Handler h = (Handler) session.host;
					h.removeCallbacks((TaskRunnable2) session.worker);
					h.post((TaskRunnable2) session.worker);
				}
			}
			return;
		}

		if (i == 28) {
			SmallWeatherController controller = (SmallWeatherController) object;
			// contains("weather") covers every weather-related key, including the manual ones.
			if (key == null || key.contains("weather") || key.equals("isIslandEnabled")) {
				DeferredViewTask task = new DeferredViewTask(controller, 14, key);
				if (Looper.myLooper() == Looper.getMainLooper()) {
					task.run();
				} else if (!controller.mainHandler.post(task)) {
					throw new IllegalStateException("Small weather preference dispatch rejected");
				}
			}
			return;
		}

		// Default branch for kind 29 and every other unmatched value, negative ones included.
		ContentStateManager manager = (ContentStateManager) object;
		if (key == null || key.equals("key_weather_auto_detect") || key.startsWith("weather_manual_")
				|| key.equals("isIslandEnabled")) {
			manager.handler.post(new TaskRunnable2(manager, 7));
		}
	}
}
