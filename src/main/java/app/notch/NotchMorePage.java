/*
 * Connects the switches, selection rows and liquid sliders of an inflated settings view to stored
 * preferences, and forwards each change to a notch controller taken from the accessibility
 * service. The constructor looks up the views and wires their handlers. setRunning(true) registers
 * preference, display and window layout listeners, refreshes the controls and moves the sliders to
 * the stored values. setRunning(false) and close() undo that work. Most actions go through
 * withSession, which runs them only when getSession yields a controller with auto-hide available.
 * A generation counter rises on every start, stop and close and is handed to listeners and posted
 * tasks; the lifecycle methods must run on the main looper.
 */
package app.notch;

import androidx.window.layout.WindowInfoTracker;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.zentenix.notchscreenview.customliquid.LiquidSliderView;
import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class NotchMorePage implements AutoCloseable {
	/**
	 * Paired by index with switchIds: the view at index i toggles the key at index i. The
	 * constructor and refreshSettingsUi loop over switchKeys.length and index switchIds with it,
	 * so both arrays must keep the same length and order.
	 */
	public final String[] switchKeys = {
		"key_multiple_notch",
		"isWantToShowAlwaysDualNotch",
		"key_hide_in_lockscreen",
		"hide_notch_while_in_foreground",
		"hide_small_notch_in_gameMode",
		"hide_small_big_notif_in_gameMode",
		"key_vibrate_on_touch",
		"key_clickable_while_auto_hide",
		"hide_the_small_notch_on_camera",
		"auto_hide_notch_with_notification"
	};
	/**
	 * View ids of the plain on/off switches, in the same order as switchKeys.
	 */
	public final int[] switchIds = {
		R.id.imgSwitchAllow2Notch,
		R.id.imgAlwaysShowDualNotch,
		R.id.imgSwitchHideOnLock,
		R.id.imgHideViewOnForegroundApp,
		R.id.imgSwitchHideGameMode,
		R.id.imgSwitchHideNotificationGameMode,
		R.id.imgSwitchVibrateOnTouch,
		R.id.imgSwitchClickableWhileAutoHide,
		R.id.imgSwitchHideOnCamera,
		R.id.imgSwitchAutohideNotif
	};

	public final Activity activity;
	public final View root;
	public final ConditionSupplier2 canShow;
	public final DispatchTask5 onThemeChanged;
	public final AppSettingsHelper prefs;
	public final DisplayManager displayManager;
	public final InsetsContext notchRegistry;
	/**
	 * Every view that setClickAction gave a listener, kept so close() can detach all of them.
	 */
	public final ArrayList clickableViews = new ArrayList();
	/**
	 * Main-looper handler that receives display callbacks, window layout callbacks and posted
	 * theme actions; stop and close drop everything still pending on it.
	 */
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	public final LiquidSliderView seekbarHorizontal;
	public final LiquidSliderView seekbarVertical;
	public final LiquidSliderView seekAutoHideDuration;
	public final LiquidSliderView seekAutoHideSizeChanger;
	public final LiquidSliderView seekTripleCenterWidth;
	public final LiquidSliderView seekTripleSideGap;
	/**
	 * True between setRunning(true) and setRunning(false); isActive requires it.
	 */
	public boolean attached;
	/**
	 * Once set, setRunning ignores further calls and close() does nothing more.
	 */
	public boolean closed;
	/**
	 * Raised on each start, stop and close; listeners and postIfCurrent capture the value current
	 * when they are created.
	 */
	public long generation;
	/**
	 * Service window owner the cached session was built for, compared by identity in getSession.
	 */
	public NativeWindowOwner service;
	public NotchAutoHideController session;
	public IdleSettingsRequest overlay;
	public PrefChangeListener3 prefsListener;
	public DisplayChangeListener displayListener;
	public TaskDispatcher2 notchStateListener;
	/**
	 * Set by syncSliders; selects the "_unfold" or plain position keys that are read and saved.
	 */
	public boolean isSecondCamera;
	/**
	 * Coordinate range for the position sliders, set by syncSliders: x runs from -width/2 to
	 * width/2, so a 1080 px width gives -540..540; y runs from a small negative padding up to the
	 * height.
	 */
	public float minX;
	public float maxX;
	public float minY;
	public float maxY;
	/**
	 * Last coordinate read from prefs or produced by a drag.
	 */
	public int notchX;
	public int notchY;
	/** Set while sliders are moved to stored values, so drag handling skips those changes. */
	public boolean updatingSliders;

	/**
	 * Creates the More-tab controller.
	 *
	 * <p>Scope: looks up every settings control of the More layout (failing when one is missing)
	 * and wires the switch, selection and slider handlers.
	 *
	 * @param activity the owning activity
	 * @param root the inflated More-tab root view
	 * @param canShow UI visibility and lifecycle guard
	 * @param onThemeChanged activity action requested after an app theme change
	 */
	public NotchMorePage(Activity activity, View root, ConditionSupplier2 canShow, DispatchTask5 onThemeChanged) {
		this.activity = activity;
		this.root = root;
		this.canShow = canShow;
		this.onThemeChanged = onThemeChanged;
		// Preferences, display service and window layout registry are created once and kept for
		// the life of the page.
		prefs = new AppSettingsHelper(activity);
		displayManager = activity.getSystemService(DisplayManager.class);
		notchRegistry = new InsetsContext(WindowInfoTracker.getOrCreate(activity));

		// findView throws when an id is missing, so a layout that lacks any control fails here, at
		// construction.
		ImageView multi = (ImageView) findView(R.id.imgSwitchAllow2Notch);
		ImageView alwaysOn = (ImageView) findView(R.id.imgAlwaysShowDualNotch);
		ImageView lockHide = (ImageView) findView(R.id.imgSwitchHideOnLock);
		ImageView fgHide = (ImageView) findView(R.id.imgHideViewOnForegroundApp);
		ImageView gameSmall = (ImageView) findView(R.id.imgSwitchHideGameMode);
		ImageView gameBig = (ImageView) findView(R.id.imgSwitchHideNotificationGameMode);
		ImageView vibrate = (ImageView) findView(R.id.imgSwitchVibrateOnTouch);
		ImageView autoClick = (ImageView) findView(R.id.imgSwitchClickableWhileAutoHide);
		ImageView cameraHide = (ImageView) findView(R.id.imgSwitchHideOnCamera);
		ImageView autoHideNotif = (ImageView) findView(R.id.imgSwitchAutohideNotif);
		ImageView autoHide = (ImageView) findView(R.id.imgSwitchAutohide);
		ImageView triple = (ImageView) findView(R.id.imgSwitchTripleNotch);
		seekAutoHideDuration = (LiquidSliderView) findView(R.id.seekAutoHideDuration);
		seekAutoHideSizeChanger = (LiquidSliderView) findView(R.id.seekAutoHideSizeChanger);
		seekTripleCenterWidth = (LiquidSliderView) findView(R.id.seekTripleCenterWidth);
		seekTripleSideGap = (LiquidSliderView) findView(R.id.seekTripleSideGap);
		seekbarHorizontal = (LiquidSliderView) findView(R.id.seekbarHorizontal);
		seekbarVertical = (LiquidSliderView) findView(R.id.seekbarVertical);

		// These views are only checked for existence here; later code looks them up again through
		// findView.
		findView(R.id.layoutDoubleNotchExtraSettings);
		findView(R.id.layoutAutoHideExtraSettings);
		findView(R.id.layoutHideNotchAtCamera);
		findView(R.id.layoutHideAtCameraExtraSettings);
		findView(R.id.txtAutoHideTiming);
		findView(R.id.hideOnCameraTitle);
		findView(R.id.layLeftSideSecondNotch);
		findView(R.id.layRightSideSecondNotch);
		findView(R.id.tickLeftSideSecondNotch);
		findView(R.id.tickRightSideSecondNotch);
		findView(R.id.layoutStyleLightMode);
		findView(R.id.layoutStyleDarkMode);
		findView(R.id.layoutStyleSystemThemeMode);
		findView(R.id.imgSelectLightMode);
		findView(R.id.imgSelectDarkMode);
		findView(R.id.imgSelectSystemThemeMode);
		findView(R.id.resetThePosition);

		// Each plain switch gets a PreferenceChangeTask for its key; the task is given this page
		// and the key.
		for(int i = 0; i < switchKeys.length; ++i) {
			String key = switchKeys[i];
			setClickAction(switchIds[i], new PreferenceChangeTask(this, key, 0));
		}

		// Switches and selection rows that need more than a flag flip get a SettingsTask with a
		// distinct code.
		setClickAction(R.id.imgSwitchAutohide, new SettingsTask(this, 0));
		setClickAction(R.id.imgSwitchTripleNotch, new SettingsTask(this, 2));
		setClickAction(R.id.layLeftSideSecondNotch, new SettingsTask(this, 3));
		setClickAction(R.id.layRightSideSecondNotch, new SettingsTask(this, 4));
		setClickAction(R.id.layoutStyleLightMode, new SettingsTask(this, 5));
		setClickAction(R.id.layoutStyleDarkMode, new SettingsTask(this, 6));
		setClickAction(R.id.layoutStyleSystemThemeMode, new SettingsTask(this, 7));
		// Slider ranges: duration 0..21 indexes the seconds table, size and centre width are
		// 0..100, side gap 0..10 maps to 2..12 dp, and horizontal and vertical positions use
		// 0..400 and 0..1000.
		bindSlider(seekAutoHideDuration, 21, R.id.btnAutoHideDurationMinus, R.id.btnAutoHideDurationPlus, new SettingChangeListener(this, 4), new SettingChangeListener(this, 5));
		bindSlider(seekAutoHideSizeChanger, 100, R.id.btnAutoHideSizeMinus, R.id.btnAutoHideSizePlus, new SettingChangeListener(this, 3), new SettingChangeListener(this, 6));
		bindSlider(seekTripleCenterWidth, 100, R.id.btnTripleCenterWidthMinus, R.id.btnTripleCenterWidthPlus, new SettingChangeListener(this, 7), new SettingChangeListener(this, 8));
		bindSlider(seekTripleSideGap, 10, R.id.btnTripleSideGapMinus, R.id.btnTripleSideGapPlus, new SettingChangeListener(this, 9), new SettingChangeListener(this, 10));
		bindSlider(seekbarHorizontal, 400, R.id.btnHoriMinus, R.id.btnHoriPlus, new SettingChangeListener(this, 11), new SettingChangeListener(this, 12));
		bindSlider(seekbarVertical, 1000, R.id.btnVertMinus, R.id.btnVertPlus, new SettingChangeListener(this, 13), new SettingChangeListener(this, 0));
		// The position sliders also report the start of a drag, with codes of their own.
		seekbarHorizontal.setOnDragStartListener(new SettingChangeListener(this, 1));
		seekbarVertical.setOnDragStartListener(new SettingChangeListener(this, 2));
		setClickAction(R.id.resetThePosition, new SettingsTask(this, 1));
	}

	/**
	 * Clamps to 0..100 (130 becomes 100, -5 becomes 0) and stores the value synchronously. When
	 * triple mode is active, it recomputes the visible notchWidth from the saved single width.
	 * That width falls back to the current notchWidth, then to the screen default. notchWidth is
	 * written only when it differs.
	 */
	public final void setTripleCenterWidth(int value) {
		SharedPreferences visible = prefs.notchPrefs;
		SharedPreferences hidden = prefs.islandPrefs;
		int defaultWidth = defaultNotchWidth();
		int center = Math.max(0, Math.min(100, value));
		hidden.edit().putInt("cook_triple_center_width_v1", center).commit();
		if(CookUtils.isTripleIslandActive(hidden)) {
			int base = hidden.getInt("cook_triple_single_width_v1", visible.getInt("notchWidth", defaultWidth));
			int actual = ContextHelper.computeTripleWidth(base, center);
			if(visible.getInt("notchWidth", defaultWidth) != actual) {
				ResourceUtils.putIntPreference(visible, "notchWidth", actual);
			}
		}
	}

	/**
	 * GONE removes the view from layout, so hidden cards take up no space.
	 */
	public final void setViewVisible(int id, boolean visible) {
		findView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Configures one slider with the range 0..max and attaches its minus/plus buttons.
	 *
	 * <p>Scope: the commit handler is shared by slider commits and both step buttons.
	 *
	 * @param seek the liquid slider to configure
	 * @param max inclusive integer maximum exposed by the slider
	 * @param minusButton identifier of the minus button
	 * @param plusButton identifier of the plus button
	 * @param valueChange handler to run when the slider value changes
	 * @param commit handler to run when the slider commits a value or a step button is pressed
	 */
	public final void bindSlider(LiquidSliderView seek, int max, int minusButton, int plusButton, SettingChangeListener valueChange, SettingChangeListener commit) {
		// Both listeners route through ValueRelay with this page, so slider events reach the given
		// handlers.
		seek.setValueRange(new ValueRange(0f, max));
		seek.setOnValueChangeListener(new ValueRelay(this, valueChange));
		seek.setOnValueCommitListener(new ValueRelay(this, commit));
		// Both step buttons get the same commit handler as the slider's commit listener; only the
		// plus button also gets max.
		setClickAction(minusButton, new TaskDispatcher(seek, 7, commit));
		setClickAction(plusButton, new SwitchTask(seek, max, commit, 4));
	}

	/**
	 * Returns the controller for the current accessibility service window, or null when the page
	 * is inactive or no usable controller exists.
	 *
	 * <p>Scope: the controller is rebuilt whenever the service instance changes.
	 */
	public final NotchAutoHideController getSession() {
		// When inactive, null is returned and the cached session is left untouched.
		if(!isActive()) {
			return null;
		} else {
			NativeWindowOwner current = MyAccesibilityService.activeNativeWindows();
			// Identity check: a new service instance means the old controller no longer fits it.
			if(current != service) {
				if(session != null) {
					// The old controller is closed before it is replaced, so at most one is open
					// at a time.
					session.close();
				}

				service = current;
				NotchAutoHideController created = null;
				if(current != null) {
					ConditionCheck check = new ConditionCheck(this, 12);
					// A controller is only built for a live service whose feature controller accepts its context
					if(!current.released && current.featureController != null && current.featureController.isActiveService(current.service)) {
						created = new NotchAutoHideController(current, current.featureController, check);
					}
				}
				// Null when the service is gone or unusable. Because service is already updated,
				// an unusable owner is not retried until the instance changes.
				session = created;
			}

			// Availability is checked again on every call, so a cached controller can still yield
			// null.
			return session != null && session.isAutoHideAvailable() ? session : null;
		}
	}

	/**
	 * Dims the minus button to half alpha at 0 and the plus button at max; a vertical slider at
	 * 1000 dims plus and keeps minus at full.
	 */
	public final void updateSliderAlpha(LiquidSliderView seek, int max, int minusButton, int plusButton) {
		findView(minusButton).setAlpha(seek.getValue() <= 0f ? 0.5f : 1.0f);
		findView(plusButton).setAlpha(seek.getValue() >= max ? 0.5f : 1.0f);
	}

	@Override
	public final void close() {
		// Listener teardown must happen on the main thread, like setRunning.
		if(Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException("More page requires Main");
		} else {
			if(!closed) {
				// Runs before closed is set, because setRunning does nothing once closed is true.
				setRunning(false);
				closed = true;
				// A second bump after setRunning's, so anything that captured the stop-time value
				// is outdated too.
				generation++;
				mainHandler.removeCallbacksAndMessages(null);
				if(overlay != null) {
					overlay.close();
				}

				overlay = null;
				// Click listeners are detached and the list is emptied, so a repeated close finds
				// nothing left.
				int n = clickableViews.size();

				for(int i = 0; i < n; ++i) {
					View view = (View) clickableViews.get(i);
					view.setOnClickListener(null);
				}

				clickableViews.clear();
				// All six sliders lose their drag, change and commit listeners.
				LiquidSliderView[] sliders = new LiquidSliderView[]{seekbarHorizontal, seekbarVertical, seekAutoHideDuration, seekAutoHideSizeChanger, seekTripleCenterWidth, seekTripleSideGap};

				for(int i = 0; i < sliders.length; ++i) {
					LiquidSliderView seek = sliders[i];
					seek.setOnDragStartListener(null);
					seek.setOnValueChangeListener(null);
					seek.setOnValueCommitListener(null);
				}

			}
		}
	}

	/**
	 * Converts the current slider position into a screen coordinate and saves it for the current camera layout.
	 *
	 * <p>Scope: when no usable controller exists or the display is rotated, the sliders are
	 * resynced and a hint is shown instead.
	 *
	 * @param horizontal {@code true} for the horizontal position; {@code false} for the vertical position
	 */
	public final void applySliderPosition(boolean horizontal) {
		NotchAutoHideController ready = getSession();
		// Requires an available controller, a notch state that reports isNotDisplayed, and an even
		// logicalRotation.
		if(ready != null && ready.isAutoHideAvailable() && ready.notchState.isNotDisplayed() && (ready.notchState.logicalRotation & 1) == 0) {
			boolean user = isSecondCamera;
			float seekVal = (horizontal ? seekbarHorizontal : seekbarVertical).getValue();
			int base = horizontal ? 400 : 1000;
			float canvasSize = horizontal ? minX : minY;
			float translation = horizontal ? maxX : maxY;
			// Maps the slider linearly onto the range. For width 1080, a horizontal value of 200
			// gives 200/400*1080-540 = 0. For height 2400 with minY -13, a vertical value of 500
			// gives round(0.5*2413-13) = 1194.
			int save = Math.round(seekVal / (float)base * (translation - canvasSize) + canvasSize);
			prefs.saveNotchPosition(save, user, horizontal);
			withSession(new SessionAction(2), false);
		} else {
			// Moves the slider back to the stored position so it does not show a value that was
			// not saved.
			syncSliders();
			Toast.makeText(activity, "Turn On Notch or else keep device in portrait", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Handles a value change on one of the position sliders.
	 *
	 * <p>Scope: updates the live notch position; the coordinate is saved only when the change is
	 * not reported as coming from the user.
	 *
	 * @param seekval raw slider value
	 * @param horizontal {@code true} when the x bar changed; {@code false} when the y bar changed
	 */
	public final void onSliderDragged(float seekval, boolean horizontal) {
		LiquidSliderView seek = horizontal ? seekbarHorizontal : seekbarVertical;
		// Button alpha is updated even when the page is inactive or the sliders are being synced.
		updateSliderAlpha(seek, horizontal ? 400 : 1000, horizontal ? R.id.btnHoriMinus : R.id.btnVertMinus, horizontal ? R.id.btnHoriPlus : R.id.btnVertPlus);
		// updatingSliders is set while syncSliders and refreshSettingsUi move sliders, so those
		// moves are not saved back.
		if(isActive() && !updatingSliders) {
			int base = horizontal ? 400 : 1000;
			float min = horizontal ? minX : minY;
			float max = horizontal ? maxX : maxY;
			// Same linear mapping as applySliderPosition, but it uses the value passed in.
			int value = Math.round(seekval / (float)base * (max - min) + min);
			NotchAutoHideController ready = getSession();
			if(ready != null && ready.isAutoHideAvailable() && ready.notchState.isNotDisplayed() && (ready.notchState.logicalRotation & 1) == 0) {
				if(horizontal) {
					notchX = value;
				} else {
					notchY = value;
				}

				// Saving and SessionAction(6) happen only when getFromUser is false.
				if(!seek.getFromUser()) {
					prefs.saveNotchPosition(value, isSecondCamera, horizontal);
					withSession(new SessionAction(6), false);
				}

				// The live layout is updated on every accepted change, saved or not.
				withSession(new LayoutApplier(this, 4), false);
			} else {
				// The hint appears only for changes that getFromUser reports as false.
				if(!seek.getFromUser()) {
					Toast.makeText(activity, "Turn On Notch or else keep device in portrait", Toast.LENGTH_SHORT).show();
				}

			}
		}
	}

	public final void setClickAction(int id, Runnable action) {
		View view = findView(id);
		clickableViews.add(view);
		// The action is wrapped in ClickDispatcher3 with this page; the view is recorded for
		// close().
		view.setOnClickListener(new ClickDispatcher3(this, 22, action));
	}

	public final boolean isActive() {
		// All five conditions must hold; any one of closed, detached, canShow false, or a
		// finishing or destroyed activity makes every UI action skip.
		return !closed && attached && canShow.getAsBoolean() && !activity.isFinishing() && !activity.isDestroyed();
	}

	/** Turns auto-hide at unused on: the mirror of SettingsTask's "off" path. */
	public final void applyAutoHide() {
		// The flag is written before the refresh so the switch and the extra-settings card read
		// the new value.
		prefs.setBoolean("key_auto_hide_at_unused", true);
		refreshSettingsUi();
		withSession(new SessionAction(11), false);
	}

	public final void updateDurationText(int value) {
		// Slider index to auto-hide duration in seconds
		int duration = AppSettingsHelper.autoHideSeconds[Math.max(0, Math.min(21, value))];
		TextView txtAutoHideTiming = (TextView) findView(R.id.txtAutoHideTiming);
		String text;
		// Integer division truncates: 90 s shows as 1 minute and 5400 s as 1 hour.
		if(duration < 60) {
			text = duration + " 秒";
		} else if(duration < 3600) {
			text = duration / 60 + " 分钟";
		} else {
			text = duration / 3600 + " 小时";
		}

		txtAutoHideTiming.setText(text);
		updateSliderAlpha(seekAutoHideDuration, 21, R.id.btnAutoHideDurationMinus, R.id.btnAutoHideDurationPlus);
	}

	public final void postIfCurrent(Runnable action, long observedGeneration) {
		// The action and the captured generation go to a CallErrorUpdate on the main handler; it
		// is dropped if stop or close clears the handler before it runs.
		mainHandler.post(new CallErrorUpdate(this, observedGeneration, action, 3));
	}

	/**
	 * Starts or stops the More-tab controller.
	 *
	 * <p>Scope: starting registers the preference, display and window layout listeners and
	 * syncs the controls; stopping releases them and drops pending posts.
	 *
	 * @param attach {@code true} to start; {@code false} to stop
	 */
	public final void setRunning(boolean attach) {
		// Registration and teardown are main-thread only.
		if(Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException("More page requires Main");
		} else if(!closed && attached != attach) {
			if(attach) {
				attached = true;
				// Pre-increment, so the listeners created below hold the new generation.
				long observedGeneration = ++generation;
				prefsListener = new PrefChangeListener3(this, observedGeneration);
				// One listener instance watches all three preference files and is unregistered
				// from the same three.
				prefs.islandPrefs.registerOnSharedPreferenceChangeListener(prefsListener);
				prefs.notchPrefs.registerOnSharedPreferenceChangeListener(prefsListener);
				prefs.appPrefs.registerOnSharedPreferenceChangeListener(prefsListener);
				displayListener = new DisplayChangeListener(this, observedGeneration);
				if(displayManager != null) {
					displayManager.registerDisplayListener(displayListener, mainHandler);
				}

				notchStateListener = new TaskDispatcher2(this, observedGeneration, 0);
				// mainHandler::post is the executor, so layout callbacks arrive on the main
				// thread.
				notchRegistry.addLayoutListener(activity, mainHandler::post, notchStateListener);
				SharedPreferences sp = prefs.islandPrefs;
				// True when the saved single width is absent before this start.
				boolean migratedFromOldVersion = !sp.contains("cook_triple_single_width_v1");
				int defaultWidth = defaultNotchWidth();
				// Triple mode with no saved single width: the current notchWidth is kept as the
				// single width, then notchWidth is replaced by the triple width. Both writes use
				// commit so they finish before the refresh below.
				if(CookUtils.isTripleIslandActive(sp) && !sp.contains("cook_triple_single_width_v1")) {
					SharedPreferences vis = prefs.notchPrefs;
					int width = vis.getInt("notchWidth", defaultWidth);
					sp.edit().putInt("cook_triple_single_width_v1", width).commit();
					vis.edit().putInt("notchWidth", ContextHelper.computeTripleWidth(width, CookUtils.getTripleCenterWidth(sp))).commit();
				}

				// Stays true only if the key now exists, meaning the migration above just ran;
				// with triple mode off it becomes false.
				migratedFromOldVersion &= sp.contains("cook_triple_single_width_v1");
				// Controls are refreshed and sliders synced before the controller is told to apply
				// the layout.
				refreshSettingsUi();
				syncSliders();
				withSession(new LayoutApplier(this, 0), false);
				if(migratedFromOldVersion) {
					withSession(new SessionAction(0), false);
				}
			} else {
				// The overlay and controller are closed, and service is cleared, so the next start
				// builds a fresh controller.
				if(overlay != null) {
					overlay.close();
				}

				overlay = null;
				if(session != null) {
					session.close();
				}

				session = null;
				service = null;
				attached = false;
				// Raised before pending posts are removed; work that captured the earlier value is
				// outdated.
				++generation;
				mainHandler.removeCallbacksAndMessages(null);
				if(prefsListener != null) {
					prefs.islandPrefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
					prefs.notchPrefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
					prefs.appPrefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
					prefsListener = null;
				}

				// The display listener was registered only when a DisplayManager existed, so both
				// are checked.
				if(displayListener != null && displayManager != null) {
					displayManager.unregisterDisplayListener(displayListener);
				}

				displayListener = null;
				if(notchStateListener != null) {
					notchRegistry.removeLayoutListener(notchStateListener);
				}

				notchStateListener = null;
			}
		}
	}

	public final void toggleTripleNotch() {
		if(isActive()) {
			// consumeFlag's result decides whether the dialog opens after the UI refresh and the
			// controller update.
			boolean triggered = prefs.consumeFlag(true);
			refreshSettingsUi();
			withSession(new SessionAction(9), false);
			if(triggered) {
				PaymentDialog.showVipDialog(activity, 6, null);
			}

		}
	}

	public final int defaultNotchWidth() {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// The smaller side is passed, so a 1080x2400 screen gives 1080 in either orientation.
		return NotchSettings.defaultNotchWidth(Math.min(metrics.widthPixels, metrics.heightPixels));
	}

	/**
	 * Reads the screen size and the stored notch position for the current camera layout and
	 * moves the position sliders to match, without treating the change as a drag.
	 */
	public final void syncSliders() {
		LiquidSliderView horizontalSeekBar = seekbarHorizontal;
		LiquidSliderView verticalSeekBar = seekbarVertical;
		if(isActive()) {
			// A local variable that shadows the field; the cached service and session are not
			// changed here.
			NativeWindowOwner service = MyAccesibilityService.activeNativeWindows();
			int width;
			int height;
			Context context;
			if(service != null) {
				// With a service, its configuration supplies the size and the wide flag.
				NotchInfo info = service.configuration;
				width = info.width;
				height = info.height;
				isSecondCamera = info.isWide;
				context = activity;
			} else {
				context = activity;
				Display display = context.getSystemService(WindowManager.class).getDefaultDisplay();
				DisplayMetrics realMetrics = new DisplayMetrics();
				display.getRealMetrics(realMetrics);
				// Odd rotations (90 or 270) swap the real metrics, so width and height are the
				// unrotated ones.
				boolean rotated = (display.getRotation() & 1) != 0;
				width = rotated ? realMetrics.heightPixels : realMetrics.widthPixels;
				height = rotated ? realMetrics.widthPixels : realMetrics.heightPixels;
				isSecondCamera = CompatHelper.isAspectExceeded(width, height);
			}

			minX = -width / 2.0f;
			maxX = width / 2.0f;
			maxY = height;
			// The dimension is looked up by name; when it is not found, 5 px is used, giving minY
			// = -13.
			int descriptor = context.getResources().getIdentifier("_2sdp", "dimen", context.getPackageName());
			int basePadding = descriptor == 0 ? 5 : context.getResources().getDimensionPixelSize(descriptor);
			minY = -(basePadding + 8);
			float seekValX;
			float seekValY;
			NotchSettings positions = prefs.notchSettings;
			// Defaults are x 0 and y 15 when nothing is stored for the chosen camera layout.
			notchX = ((SharedPreferences) positions.secondary).getInt(isSecondCamera ? "Notch_position_X_For_camera_unfold" : "Notch_position_X_For_camera", 0);
			notchY = ((SharedPreferences) positions.secondary).getInt(isSecondCamera ? "Notch_position_Y_For_camera_unfold" : "Notch_position_Y_For_camera", 15);

			this.updatingSliders = true;
			try {
				// The inverse of the drag mapping, guarded against a zero range. With width 1080
				// and notchX 0 the value is (0+540)*400/1080 = 200; notchY 15 with minY -13 and
				// height 2400 gives 28*1000/2413 ≈ 11.6.
				seekValX = maxX == minX ? 0f : (notchX - minX) * 400f / (maxX - minX);
				horizontalSeekBar.setValue(seekValX);
				seekValY = maxY == minY ? 0f : (notchY - minY) * 1000f / (maxY - minY);
				verticalSeekBar.setValue(seekValY);
			} finally {
				this.updatingSliders = false;
			}
			updateSliderAlpha(horizontalSeekBar, 400, R.id.btnHoriMinus, R.id.btnHoriPlus);
			updateSliderAlpha(verticalSeekBar, 1000, R.id.btnVertMinus, R.id.btnVertPlus);

			TextView textView = (TextView) findView(R.id.hideOnCameraTitle);
			// The title follows the camera layout chosen above.
			textView.setText(isSecondCamera ? R.string.hide_notch_at_camera_position_second_cam : R.string.hide_notch_at_camera_position);
		}
	}

	/**
	 * A raw Consumer that receives the controller; the hint appears only when showUnavailable is
	 * true, and every call in this class passes false.
	 */
	public final void withSession(Consumer action, boolean showUnavailable) {
		NotchAutoHideController ready = getSession();
		if(ready == null) {
			if(showUnavailable) {
				Toast.makeText(activity, "Turn On Notch or else keep device in portrait", Toast.LENGTH_SHORT).show();
			}

		} else {
			action.accept(ready);
		}
	}

	public final boolean isMultipleNotchEnabled() {
		// Triple mode overrides the multiple-notch flag.
		return prefs.isFlagOn("key_multiple_notch") && !CookUtils.isTripleIslandActive(prefs.islandPrefs);
	}

	/**
	 * Refreshes every More control from SharedPreferences while slider drag handling is suppressed.
	 *
	 * <p>Scope: updates switches, conditional-card visibility, selection ticks, slider values and
	 * the auto-hide duration label.
	 */
	public final void refreshSettingsUi() {
		LiquidSliderView autoHideSizeChanger = seekAutoHideSizeChanger;
		LiquidSliderView tripleSideGap = seekTripleSideGap;
		LiquidSliderView tripleCenterWidth = seekTripleCenterWidth;
		String[] switches = switchKeys;
		// Nothing is refreshed while inactive, so stored values are read again on the next start.
		if(isActive()) {
			updatingSliders = true;

			try {
				for(int i = 0; i < switches.length; ++i) {
					((ImageView) findView(switchIds[i])).setImageResource(prefs.isFlagOn(switches[i]) ? R.drawable.switch_on_new : R.drawable.switch_off_new);
				}

				((ImageView) findView(R.id.imgSwitchTripleNotch)).setImageResource(CookUtils.readTripleIslandState(prefs.islandPrefs).triple ? R.drawable.switch_on_new : R.drawable.switch_off_new);
				((ImageView) findView(R.id.imgSwitchAutohide)).setImageResource(prefs.isFlagOn("key_auto_hide_at_unused") ? R.drawable.switch_on_new : R.drawable.switch_off_new);
				// Visibility follows the raw flag, not isMultipleNotchEnabled, so the card stays
				// visible in triple mode.
				setViewVisible(R.id.layoutDoubleNotchExtraSettings, prefs.isFlagOn("key_multiple_notch"));
				SharedPreferences islandPrefs = prefs.islandPrefs;
				setViewVisible(R.id.layoutTripleCenterWidth, CookUtils.readTripleIslandState(islandPrefs).triple);
				tripleCenterWidth.setValue(CookUtils.getTripleCenterWidth(islandPrefs));
				updateSliderAlpha(tripleCenterWidth, 100, R.id.btnTripleCenterWidthMinus, R.id.btnTripleCenterWidthPlus);
				// The stored gap is clamped to 2..12 dp with a default of 6, and the slider shows
				// gap-2; a stored 15 becomes 12 and sets the slider to 10.
				int gapDp = Math.max(2, Math.min(12, islandPrefs.getInt("cook_triple_side_gap_dp_v1", 6)));
				tripleSideGap.setValue(gapDp - 2);
				updateSliderAlpha(tripleSideGap, 10, R.id.btnTripleSideGapMinus, R.id.btnTripleSideGapPlus);
				setViewVisible(R.id.layoutAutoHideExtraSettings, prefs.isFlagOn("key_auto_hide_at_unused"));
				setViewVisible(R.id.layoutHideNotchAtCamera, prefs.isFlagOn("key_clickable_while_auto_hide"));
				// In the next lines, second_round_notch_pos true ticks the right-side row and
				// false ticks the left.
				setViewVisible(R.id.layoutHideAtCameraExtraSettings, prefs.isFlagOn("hide_the_small_notch_on_camera"));
				((ImageView) findView(R.id.tickLeftSideSecondNotch)).setImageResource(prefs.isFlagOn("second_round_notch_pos") ? R.drawable.untick_blue : R.drawable.tick_blue);
				((ImageView) findView(R.id.tickRightSideSecondNotch)).setImageResource(prefs.isFlagOn("second_round_notch_pos") ? R.drawable.tick_blue : R.drawable.untick_blue);
				SharedPreferences modePrefs = this.prefs.appPrefs;
				// Theme defaults to 3: 1 ticks light, 2 ticks dark, and any other value ticks the
				// system row.
				int mode = modePrefs.getInt("key_current_theme_mode", 3);
				((ImageView) findView(R.id.imgSelectLightMode)).setImageResource(mode == 1 ? R.drawable.tick_blue : R.drawable.untick_blue);
				((ImageView) findView(R.id.imgSelectDarkMode)).setImageResource(mode == 2 ? R.drawable.tick_blue : R.drawable.untick_blue);
				((ImageView) findView(R.id.imgSelectSystemThemeMode)).setImageResource(mode != 1 && mode != 2 ? R.drawable.tick_blue : R.drawable.untick_blue);
				seekAutoHideDuration.setValue(prefs.getAutoHideDuration());
				updateDurationText(prefs.getAutoHideDuration());
				// Circle size defaults to 80 percent when unset.
				autoHideSizeChanger.setValue(islandPrefs.getInt("auto_hide_circle_size_in_pecent", 80));
				updateSliderAlpha(autoHideSizeChanger, 100, R.id.btnAutoHideSizeMinus, R.id.btnAutoHideSizePlus);
			} finally {
				updatingSliders = false;
			}

		}
	}

	public final View findView(int id) {
		// A missing id throws IllegalStateException carrying the id instead of returning null.
		View view = root.findViewById(id);
		if(view == null) {
			throw new IllegalStateException(StringFormatter.append(id, "Missing original More view "));
		} else {
			return view;
		}
	}

	/**
	 * Stores the selected application theme, applies the matching AppCompat night mode and posts
	 * the owning activity's theme-change action.
	 *
	 * @param newTheme internal style id: 1 light, 2 dark, any other value follows the system
	 */
	public final void setThemeMode(int newTheme) {
		SharedPreferences prefs = this.prefs.appPrefs;
		// An unchanged theme does nothing, so there is no refresh and nothing is posted.
		if(prefs.getInt("key_current_theme_mode", 3) != newTheme) {
			ResourceUtils.putIntPreference(this.prefs.appPrefs, "key_current_theme_mode", newTheme);
			// Maps 1 and 2 to AppCompat's night-no and night-yes modes; -1 means follow the
			// system.
			int mode = -1;
			if(newTheme == 1) {
				mode = 1;
			} else if(newTheme == 2) {
				mode = 2;
			}

			AppCompatDelegate.setDefaultNightMode(mode);
			refreshSettingsUi();
			// The generation is captured at posting time and handed to postIfCurrent with the
			// activity's action.
			long observedGeneration = generation;
			postIfCurrent(onThemeChanged, observedGeneration);
		}
	}
}
