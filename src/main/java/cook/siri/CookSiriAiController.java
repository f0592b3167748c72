/*
 * Keeps a full-screen accessibility overlay for an assistant island in step with the assistant's
 * activity, using static state shared by every entry point on the main-thread handler `main`.
 * Accessibility events, notifications and service connection feed `onAssistantSignal`, which
 * records the time, moves `phase` and reschedules the delayed tasks that later hide or rebuild the
 * overlay. `syncOverlay` picks the island bounds from several sources in turn, adds the
 * `SiriIslandView` window and starts it, or reopens a view already shown. `hideOverlay` and
 * `shutdown` undo this: they stamp hold windows, restore the saved switch state and leave final
 * cleanup to a delayed task.
 */
package cook.siri;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;
import android.widget.Toast;

import cook.compat.CookDeviceProfile;
import cook.diagnostics.CookCrashReporter;
import cook.ios27.CookAppIntegrity;

import java.util.List;
import java.util.Objects;

import app.notch.CrashDiagnostics;
import app.notch.CutoutCompat;
import app.notch.IslandSuppressor;
import app.notch.SessionOptions;
import app.notch.SiriIslandView;
import app.notch.SiriSettings;

import island.IdleTask;
import island.MasterSwitchGuard;
import island.ResetTask;

/**
 * 动态岛 AI 总控：无障碍事件监听、多厂商适配与悬浮层生命周期。
 */
public final class CookSiriAiController {

	/**
	 * Preference file holding every key below, the saved exit delay and the last preferred
	 * assistant package.
	 */
	public static final String PREFS = "cook_siri_ai";
	public static final String KEY_ENABLED = "enabled";
	public static final String KEY_ORB = "show_orb";
	public static final String KEY_EDGE = "show_edge_glow";
	public static final String KEY_HIGH_FPS = "high_fps";
	public static final String KEY_EXIT_DELAY = "exit_delay_ms";

	/**
	 * State shared by all static methods. `overlayShown` and `overlay` are set together after a
	 * successful `addView` and cleared together on failure or teardown. The `...Until` fields are
	 * `SystemClock.uptimeMillis()` deadlines.
	 */
	public static WindowManager wm;
	public static SiriIslandView overlay;
	public static AccessibilityService service;
	public static boolean overlayShown;
	public static long lastSignal;
	public static long suppressUntil;
	public static long notifyHoldUntil;
	public static long masterSwitchHoldUntil;
	public static boolean masterSwitchTouched;
	public static boolean masterSwitchWasOn;
	public static int restoreDelay;
	public static boolean useAltPath;
	public static int retryCount;
	public static final Handler main = new Handler(Looper.getMainLooper());
	/**
	 * `phase` is 0 when idle, 1 after the first signal or a fresh add, 2 when a signal arrives
	 * while shown, and 3 once hiding has begun.
	 */
	public static int phase = 0;
	/**
	 * Reusable task instances, so `removeCallbacks` on the same object cancels any earlier posting
	 * before it is posted again.
	 */
	public static final IdleTask retryShow = new IdleTask(0);
	public static final IdleTask startDelayed = new IdleTask(1);
	public static final ResetTask resetPosition = new ResetTask();
	public static final IdleTask hideIdle = new IdleTask(2);
	public static final IdleTask exitNow = new IdleTask(3);
	public static final IdleTask finishExit = new IdleTask(4);
	public static final IdleTask cleanupIsland = new IdleTask(5);

	/**
	 * Builds or revives the overlay. This runs on the main looper because it touches views and the
	 * handler.
	 */
	public static void syncOverlay() {
		AccessibilityService s = service;
		if (s == null) {
			return;
		}
		// A view that is already shown is reused instead of adding a second window. Its position
		// reset is pushed 280 ms further out each time.
		if (overlayShown) {
			SiriIslandView view = overlay;
			if (view != null) {
				// Reverses a running exit, or restarts the entry when the exit has finished.
				view.reopen();
				main.removeCallbacks(resetPosition);
				main.postDelayed(resetPosition, 280L);
				return;
			}
		}
		// When the integrity check fails, this tears everything down just as `shutdown` does, but
		// without the exit animation. Every pending task and timer is cleared and the overlay is
		// stopped directly.
		if (!CookAppIntegrity.liquidTrusted(s)) {
			main.removeCallbacks(exitNow);
			main.removeCallbacks(finishExit);
			main.removeCallbacks(cleanupIsland);
			main.removeCallbacks(startDelayed);
			main.removeCallbacks(resetPosition);
			main.removeCallbacks(hideIdle);
			main.removeCallbacks(retryShow);
			retryCount = 0;
			restoreDelay = 0;
			notifyHoldUntil = 0L;
			suppressUntil = 0L;
			useAltPath = false;
			MasterSwitchGuard.release();
			if (overlay != null) {
				try { overlay.stop(); } catch (Throwable ignored) {}
			}
			overlay = null;
			overlayShown = false;
			phase = 0;
			IslandSuppressor.restoreOriginal();
			restoreMasterSwitch();
			return;
		}
		try {
			wm = (WindowManager) s.getSystemService(Context.WINDOW_SERVICE);
			// Flags for the weather entry and for any counted foreground activity are passed to
			// the view. A reflective lookup failure leaves `weatherEntry` false.
			boolean video = CrashDiagnostics.foregroundActivityCount > 0;
			boolean weatherEntry = false;
			Context weatherContext = service;
			if (weatherContext != null) {
				try {
					Class<?> c = Class.forName("cook.ios27.IdleWeatherQuickPatch");
					Object weatherEnabled = c.getMethod("isEnabled", Context.class).invoke(null, weatherContext.getApplicationContext());
					weatherEntry = weatherEnabled instanceof Boolean && ((Boolean) weatherEnabled).booleanValue();
				} catch (Throwable ignored) {}
			}
			// Bounds are taken in priority order: music rect, then small hotspot, then
			// notification rect, then a scan of island windows. Only the first two count as
			// platform-usable. Copies are made so later offsets leave the suppressor's rects
			// untouched.
			RectF current = IslandSuppressor.getMusicRect(s, false);
			boolean primaryUsable = current != null && !current.isEmpty();
			RectF secondaryBounds = IslandSuppressor.getSmallHotspotRect(s);
			boolean secondaryUsable = secondaryBounds != null && !secondaryBounds.isEmpty();
			boolean platformUsable = primaryUsable || secondaryUsable;
			RectF tertiaryBounds = IslandSuppressor.getNotifRect(s);
			boolean tertiaryUsable = tertiaryBounds != null && !tertiaryBounds.isEmpty();
			if (primaryUsable) {
				current = new RectF(current);
			} else if (secondaryUsable) {
				current = new RectF(secondaryBounds);
			} else if (tertiaryUsable) {
				current = new RectF(tertiaryBounds);
			} else {
				current = findIslandBounds(s);
			}
			RectF dflt;
			// The weather entry skips suppressing the default island. It uses a small top-centre
			// square for both the current and the default bounds.
			if (weatherEntry) {
				dflt = topCenterBounds(s);
				current = new RectF(dflt);
				platformUsable = false;
			} else {
				IslandSuppressor.suppressDefault(s);
				dflt = IslandSuppressor.getRootRect();
			}
			// If the default root rect is still empty, the island is shown once more and measured
			// again. This path retries at most 3 times, 16 ms apart, then restores the original
			// island and gives up, so a fourth failure ends the attempt.
			if (!weatherEntry && (dflt == null || dflt.isEmpty())) {
				IslandSuppressor.suppressDefault(s);
				if (IslandSuppressor.anchorView != null && IslandSuppressor.anchorView.isAttachedToWindow()) {
					IslandSuppressor.showIsland();
					dflt = IslandSuppressor.getRootRect();
				}
				if (dflt == null || dflt.isEmpty()) {
					if (retryCount < 3) {
						retryCount += 1;
						main.removeCallbacks(retryShow);
						main.postDelayed(retryShow, 16L);
						return;
					}
					retryCount = 0;
					main.removeCallbacks(retryShow);
					main.removeCallbacks(exitNow);
					IslandSuppressor.restoreOriginal();
					phase = 0;
					restoreMasterSwitch();
					Log.w("CookSiriAI", "real default island bounds unavailable after idle-hide retries");
					return;
				}
			}
			retryCount = 0;
			main.removeCallbacks(retryShow);
			// Bounds pinned at the top-left corner on both rects are dropped for this call. For
			// example, with density 3 and width 1080, a current rect passes this test if left ≤ 3
			// px and centre < 378 px, and a default rect passes if left ≤ 24 px.
			float density = s.getResources().getDisplayMetrics().density;
			int screenW = s.getResources().getDisplayMetrics().widthPixels;
			boolean currentTopLeft = current != null && !current.isEmpty()
					&& current.left <= density
					&& current.centerX() < screenW * 0.35f;
			boolean defaultTopLeft = dflt.left <= density * 8f && dflt.centerX() < screenW * 0.35f;
			if (currentTopLeft && defaultTopLeft) {
				Log.w("CookSiriAI", "transient top-left island bounds ignored current=" + current + " default=" + dflt);
				return;
			}
			// The default rect is slid horizontally onto the current rect's centre. For example, a
			// current centre of 540 and a default centre of 530 shift the default by 10 px. Gaps
			// of 1 px or less are left alone.
			if (!weatherEntry && current != null && !current.isEmpty()) {
				float dx = current.centerX() - dflt.centerX();
				if (Math.abs(dx) > 1f) {
					dflt.offset(dx, 0f);
				}
			}
			overlay = new SiriIslandView(s, video, current, dflt, platformUsable, SiriSettings.getGlassRoundness(s), weatherEntry,
					null, new SessionOptions(4));
			// Not focusable and not touchable, so input passes through to the apps below. The
			// layout flags let the full-screen window reach into the cutout and status-bar area.
			int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
					flags,
					PixelFormat.TRANSLUCENT);
			lp.gravity = Gravity.TOP | Gravity.START;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				CutoutCompat.setCutoutMode(lp);
			}
			lp.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
			wm.addView(overlay, lp);
			// State is marked shown only after `addView` succeeds. An exception in `addView` goes
			// to the catch block with `overlayShown` still false.
			overlayShown = true;
			phase = 1;
			restoreDelay = 0;
			main.removeCallbacks(startDelayed);
			AccessibilityService guardService = service;
			// Under the guard's lock, a deferred guard is either flagged as pending, if not yet
			// applied, or applied immediately.
			if (guardService != null && MasterSwitchGuard.needsGuard(guardService)) {
				synchronized (MasterSwitchGuard.lock) {
					if (MasterSwitchGuard.shouldDefer(guardService)) {
						if (!MasterSwitchGuard.applied) {
							MasterSwitchGuard.pendingApply = true;
						} else {
							MasterSwitchGuard.applyNow();
						}
					}
				}
			}
			overlay.start();
			main.removeCallbacks(resetPosition);
			main.postDelayed(resetPosition, 280L);
			Objects.toString(current);
			dflt.toString();
		} catch (Throwable t) {
			// Any failure while building rolls back to idle, stops a half-built view and restores
			// the original island. This lets the next signal try again from scratch.
			retryCount = 0;
			main.removeCallbacks(retryShow);
			overlayShown = false;
			phase = 0;
			if (overlay != null) {
				overlay.stop();
			}
			overlay = null;
			IslandSuppressor.restoreOriginal();
			Log.w("CookSiriAI", "overlay add failed", t);
		}
	}

	/**
	 * Starts the exit and does nothing unless a view is actually shown. `phase` 3 stops other
	 * window events from scheduling `hideIdle` while the exit plays.
	 */
	public static void hideOverlay() {
		CookCrashReporter.mark(null, "SIRI_OVERLAY_HIDE_BEGIN");
		if (!overlayShown) {
			return;
		}
		if (overlay == null) {
			return;
		}
		phase = 3;
		main.removeCallbacks(hideIdle);
		// Stray signals are ignored for 2.5 s after hiding, and the switch hold is extended to
		// about 3.06 s. `Math.max` never shortens a longer window that is already running.
		suppressUntil = Math.max(suppressUntil, SystemClock.uptimeMillis() + 2500L);
		masterSwitchHoldUntil = Math.max(masterSwitchHoldUntil, SystemClock.uptimeMillis() + 3064L);
		restoreMasterSwitch();
		// The view plays its own exit: a reverse morph before compact mode, else the collapse.
		overlay.collapse();
		main.removeCallbacks(cleanupIsland);
		main.removeCallbacks(finishExit);
		// Final cleanup runs once the view's exit transition has played.
		main.postDelayed(finishExit, overlay.transitionDuration());
	}

	/**
	 * Returns a square about 12 dp wide, centred horizontally on the screen. Its vertical centre
	 * is at least 18 dp down, or lower if a cutout's centre sits lower. For example, with density
	 * 3 the half-size is 18 px, and a cutout centred at y = 40 px still gives y = 54 px.
	 */
	public static RectF topCenterBounds(AccessibilityService context) {
		float density = context.getResources().getDisplayMetrics().density;
		int screenW = context.getResources().getDisplayMetrics().widthPixels;
		Rect cutout = null;
		try {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayCutout displayCutout = null;
			// Cutout lookup uses window metrics on API 30+ and falls back to the display on API
			// 28–29. Older releases and any exception leave `cutout` null.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && windowManager != null) {
				WindowInsets insets = windowManager.getCurrentWindowMetrics().getWindowInsets();
				displayCutout = insets == null ? null : insets.getDisplayCutout();
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				Display display = context.getDisplay();
				displayCutout = display == null ? null : display.getCutout();
			}
			if (displayCutout != null) {
				// Among several cutout rects, the one whose centre is closest to the screen's
				// horizontal middle is kept.
				for (Rect r : displayCutout.getBoundingRects()) {
					if (r == null || r.isEmpty()) {
						continue;
					}
					if (cutout == null) {
						cutout = new Rect(r);
						continue;
					}
					float nextDistance = Math.abs(r.exactCenterX() - screenW * 0.5f);
					float currentDistance = Math.abs(cutout.exactCenterX() - screenW * 0.5f);
					if (nextDistance < currentDistance) {
						cutout = new Rect(r);
					}
				}
			}
		} catch (Throwable t) {
			Log.w("CookSiriAI", "display cutout lookup failed; top-center fallback used", t);
		}
		float centerX = screenW * 0.5f;
		float half = density * 12f * 0.5f;
		PointF center = cutout == null
				? new PointF(screenW * 0.5f, 18f * density)
				: new PointF(cutout.exactCenterX(), Math.max(cutout.exactCenterY(), 18f * density));
		float y = Math.max(half, center.y);
		return new RectF(centerX - half, y - half, centerX + half, y + half);
	}

	/**
	 * Entry point for each accessibility event. It records the live service for the other static
	 * methods, then splits on whether the event comes from an assistant package.
	 */
	public static void onAccessibilityEvent(final AccessibilityService service, AccessibilityEvent event,
											String packageName, int eventType) {
		if (service == null || event == null || packageName == null) {
			return;
		}
		CookSiriAiController.service = service;
		// Observation is passed to the adapter only while the feature is enabled, but assistant
		// events below are routed either way. `onAssistantSignal` repeats the enabled check
		// itself.
		boolean released = !isEnabled(service);
		if (!released) {
			CookVoiceAssistantAdapter.observeEvent(event, packageName, eventType);
		}
		if (CookVoiceAssistantAdapter.isAssistantPackage(packageName)) {
			// A start is a window state change, or a window-list change that adds, activates or
			// focuses a window. Window change bits are read only on API 28+.
			boolean start = eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
			if (!start && eventType == AccessibilityEvent.TYPE_WINDOWS_CHANGED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				try {
					int changes = event.getWindowChanges();
					start = (changes & AccessibilityEvent.WINDOWS_CHANGE_ADDED) != 0
							|| (changes & AccessibilityEvent.WINDOWS_CHANGE_ACTIVE) != 0
							|| (changes & AccessibilityEvent.WINDOWS_CHANGE_FOCUSED) != 0;
				} catch (Throwable ignored) {
					start = false;
				}
			}
			String assistant = CookVoiceAssistantAdapter.preferredAssistantPackage();
			SharedPreferences siriPrefs = service.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			// The preferred assistant is written only when it differs from the stored value, so
			// repeated events cause no preference writes.
			if (!assistant.equals(siriPrefs.getString("preferred_assistant_package", ""))) {
				service.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
						.edit().putString("preferred_assistant_package", assistant).apply();
			}
			main.removeCallbacks(hideIdle);
			if (overlayShown) {
				restoreDelay = 0;
				main.removeCallbacks(startDelayed);
			} else if (restoreDelay <= 0) {
				restoreDelay = 4;
				main.postDelayed(startDelayed, 80L);
			}
			onAssistantSignal(service, start);
		} else if (overlayShown && (eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
				|| eventType == AccessibilityEvent.TYPE_WINDOWS_CHANGED)) {
			if (CookDeviceProfile.isXiaomiFamily()) {
				main.removeCallbacks(exitNow);
				main.postDelayed(exitNow, exitDelayMs());
			} else if (phase != 3) {
				main.removeCallbacks(hideIdle);
				main.postDelayed(hideIdle, 260L);
			}
		}
	}

	/**
	 * Runs only on supported brands. It restores the saved preferred assistant before any events
	 * arrive.
	 */
	public static void onServiceConnected(AccessibilityService service) {
		if (!CookVoiceAssistantAdapter.supportsCurrentBrand() || service == null) {
			return;
		}
		CookSiriAiController.service = service;
		if (MasterSwitchGuard.needsGuard(service)) {
			synchronized (MasterSwitchGuard.lock) {
				MasterSwitchGuard.shouldDefer(service);
			}
		}
		CookVoiceAssistantAdapter.restorePreferredAssistantPackage(service.getApplicationContext()
				.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.getString("preferred_assistant_package", ""));
		try {
			AccessibilityServiceInfo info = service.getServiceInfo();
			if (info != null) {
				// Adds window-list events and interactive-window retrieval to the service's mask.
				// Without the flag, `getWindows()` returns no windows to `hasAssistantWindow` and
				// `findIslandBounds`, and the `TYPE_WINDOWS_CHANGED` branch above gets no events.
				info.eventTypes |= AccessibilityEvent.TYPE_WINDOWS_CHANGED;
				info.flags |= AccessibilityServiceInfo.FLAG_RETRIEVE_INTERACTIVE_WINDOWS;
				service.setServiceInfo(info);
			}
		} catch (Throwable t) {
			Log.w("CookSiriAI", "accessibility event mask update failed", t);
		}
		main.removeCallbacks(startDelayed);
		// Posts `startDelayed` at once with the latch set to 5.
		restoreDelay = 5;
		main.post(startDelayed);
	}

	/**
	 * Clamps the stored exit delay to 500–3000 ms and defaults to 1200 ms. For example, a stored
	 * 200 gives 500, a stored 5000 gives 3000, and no service gives 1200.
	 */
	public static long exitDelayMs() {
		SharedPreferences p = service == null ? null : prefs(service);
		int stored = p == null ? 1200 : p.getInt(KEY_EXIT_DELAY, 1200);
		return Math.max(500, Math.min(3000, stored));
	}

	/**
	 * Single funnel for assistant activity. A signal is dropped if the feature is off, the
	 * membership check fails or the screen is not interactive.
	 */
	public static void onAssistantSignal(AccessibilityService service, boolean reliable) {
		CookCrashReporter.mark(service, "SIRI_ASSISTANT_SIGNAL");
		if (!isEnabled(service) || !isMember(service)) {
			return;
		}
		PowerManager pm = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
		if (pm != null && !pm.isInteractive()) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		// Inside the suppression window, a weak signal counts only if an assistant window is
		// really on screen. A reliable signal ends suppression early.
		if (now < suppressUntil && !reliable && hasAssistantWindow(service)) {
			reliable = true;
		}
		if (now < suppressUntil && !reliable) {
			return;
		}
		if (reliable && now < suppressUntil) {
			suppressUntil = 0L;
		}
		// The switch state is captured once per session, before the first show. A failed
		// reflective read is treated as on. `restoreMasterSwitch` later consumes this snapshot.
		if (!overlayShown && !masterSwitchTouched) {
			boolean masterOn = true;
			try {
				Class<?> guardClass = Class.forName("aaaaaaaaaaaaaaaaaa.l");
				Object guard = guardClass.getField("a").get(null);
				Object state = guardClass.getMethod("m", Context.class).invoke(guard, service.getApplicationContext());
				if (state instanceof Boolean) {
					masterOn = ((Boolean) state).booleanValue();
				}
			} catch (Throwable t) {
				Log.w("CookSiriAI", "master switch read unavailable", t);
			}
			masterSwitchWasOn = masterOn;
			masterSwitchTouched = true;
		}
		phase = overlayShown ? 2 : 1;
		lastSignal = now;
		masterSwitchHoldUntil = Math.max(masterSwitchHoldUntil, now + 8000L);
		// Each signal pushes the exit further out. For example, with a 1200 ms delay, signals at 0
		// and 800 ms leave `exitNow` due at 2000 ms.
		main.removeCallbacks(exitNow);
		main.removeCallbacks(finishExit);
		main.removeCallbacks(cleanupIsland);
		main.post(new IdleTask(6));
		main.postDelayed(exitNow, exitDelayMs());
	}

	/**
	 * 判断当前系统窗口中是否仍存在助手窗口。
	 */
	public static boolean hasAssistantWindow(AccessibilityService service) {
		// Checks each window's root node package against the assistant list. Each root is recycled
		// in `finally`, even on an early return.
		try {
			List<AccessibilityWindowInfo> windows = service.getWindows();
			if (windows == null) {
				return false;
			}
			for (AccessibilityWindowInfo window : windows) {
				if (window == null) {
					continue;
				}
				AccessibilityNodeInfo root = null;
				try {
					root = window.getRoot();
					CharSequence pkg = root == null ? null : root.getPackageName();
					if (pkg != null && CookVoiceAssistantAdapter.isAssistantPackage(pkg.toString())) {
						return true;
					}
				} finally {
					if (root != null) {
						root.recycle();
					}
				}
			}
		} catch (Throwable t) {
			Log.w("CookSiriAI", "assistant reconnect probe failed", t);
		}
		return false;
	}

	/**
	 * Notifications count as weak signals. They also extend `notifyHoldUntil` to 3.8 s after
	 * arrival, but only when a service is connected.
	 */
	public static void onAssistantNotification(Context context, String pkg) {
		if (context == null || !CookVoiceAssistantAdapter.isAssistantPackage(pkg)) {
			return;
		}
		// 抑制窗口内的通知直接丢弃
		if (SystemClock.uptimeMillis() < suppressUntil) {
			return;
		}
		AccessibilityService s = service;
		if (s != null) {
			notifyHoldUntil = Math.max(notifyHoldUntil, SystemClock.uptimeMillis() + 3800L);
			onAssistantSignal(s, false);
		}
	}

	public static boolean isOverlayActive() {
		return overlayShown;
	}

	public static boolean isAssistantTransitionActive() {
		// True while shown, or within 3 s of the first signal before the overlay is added.
		return overlayShown || (phase == 1 && SystemClock.uptimeMillis() - lastSignal < 3000L);
	}

	public static boolean isMasterSwitchTransitionProtected() {
		return overlayShown || SystemClock.uptimeMillis() < masterSwitchHoldUntil;
	}

	/**
	 * Clears the snapshot before acting, so the restore runs at most once per captured session
	 * even if the reflective call throws. It writes only when the switch had been on.
	 */
	public static void restoreMasterSwitch() {
		if (!masterSwitchTouched) {
			return;
		}
		boolean was = masterSwitchWasOn;
		masterSwitchTouched = false;
		masterSwitchWasOn = false;
		if (was && service != null) {
			try {
				Class<?> c = Class.forName("aaaaaaaaaaaaaaaaaa.l");
				Object singleton = c.getField("a").get(null);
				c.getMethod("p", Context.class, boolean.class)
						.invoke(singleton, service.getApplicationContext(), Boolean.TRUE);
				CookSiriAiUi.forceHomeMasterSwitchOnAfterAssistant();
			} catch (Throwable t) {
				Log.w("CookSiriAI", "master switch restore unavailable", t);
			}
		}
	}

	/**
	 * True only when accessibility is on and an enabled service from this package has a class name
	 * ending in the suffix below.
	 */
	public static boolean isAccessibilityAuthorized(Context context) {
		if (context == null) {
			return false;
		}
		try {
			AccessibilityManager manager =
					(AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
			if (manager == null || !manager.isEnabled()) {
				return false;
			}
			List<AccessibilityServiceInfo> enabled =
					manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
			if (enabled == null) {
				return false;
			}
			String pkg = context.getPackageName();
			for (AccessibilityServiceInfo info : enabled) {
				if (info == null || info.getResolveInfo() == null || info.getResolveInfo().serviceInfo == null) {
					continue;
				}
				String serviceName = info.getResolveInfo().serviceInfo.name;
				if (pkg.equals(info.getResolveInfo().serviceInfo.packageName) && serviceName != null
						&& serviceName.endsWith(".service.MyAccesibilityService")) {
					return true;
				}
			}
		} catch (Throwable t) {
			Log.w("CookSiriAI", "accessibility authorization check failed", t);
		}
		return false;
	}

	/**
	 * Any reflective failure counts as not a member, which closes the gate in `onAssistantSignal`.
	 */
	public static boolean isMember(Context context) {
		try {
			Class<?> c = Class.forName("cook.ios27.CookOnlineMembership");
			Object r = c.getMethod("isActive", Context.class).invoke(null, context);
			return r instanceof Boolean && ((Boolean) r).booleanValue();
		} catch (Throwable t) {
			Log.w("CookSiriAI", "membership gate unavailable", t);
			return false;
		}
	}

	public static void showMembershipPlans(Activity activity) {
		try {
			Class<?> c = Class.forName("cook.ios27.CookOnlineMembership");
			c.getMethod("showPlans", Activity.class).invoke(null, activity);
		} catch (Throwable t) {
			// If the plans screen cannot be opened, a short toast is shown instead.
			Toast.makeText(activity, "请先开通有效会员", Toast.LENGTH_SHORT).show();
		}
	}

	public static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static boolean isEnabled(Context context) {
		if (!CookVoiceAssistantAdapter.supportsCurrentBrand()) {
			return false;
		}
		return prefs(context).getBoolean(KEY_ENABLED, false);
	}

	/**
	 * Enabling or disabling also forces the orb and edge-glow flags on. Disabling runs the full
	 * shutdown.
	 */
	public static void setEnabled(Context context, boolean value) {
		prefs(context).edit()
				.putBoolean(KEY_ENABLED, value)
				.putBoolean(KEY_ORB, true)
				.putBoolean(KEY_EDGE, true)
				.apply();
		if (!value) {
			shutdown();
		}
	}

	/**
	 * Cancels every pending task and clears all timers, then runs `hideOverlay`. When a view is
	 * shown, `hideOverlay` sets fresh suppression and hold windows and posts `finishExit`.
	 */
	public static void shutdown() {
		main.removeCallbacks(exitNow);
		main.removeCallbacks(finishExit);
		main.removeCallbacks(cleanupIsland);
		main.removeCallbacks(startDelayed);
		main.removeCallbacks(resetPosition);
		main.removeCallbacks(hideIdle);
		main.removeCallbacks(retryShow);
		retryCount = 0;
		restoreDelay = 0;
		notifyHoldUntil = 0L;
		suppressUntil = 0L;
		useAltPath = false;
		MasterSwitchGuard.release();
		hideOverlay();
	}

	/**
	 * Scans island windows and scores each candidate; the highest score wins. It then checks this
	 * app's own overlay windows the same way and merges close results.
	 */
	public static RectF findIslandBounds(AccessibilityService context) {
		float density = context.getResources().getDisplayMetrics().density;
		int screenW = context.getResources().getDisplayMetrics().widthPixels;
		int screenH = context.getResources().getDisplayMetrics().heightPixels;
		IslandSuppressor.suppressDefault(context);
		View[] islandViews = IslandSuppressor.collectIslandViews();
		RectF best = null;
		float bestScore = -Float.MAX_VALUE;
		RectF platform = IslandSuppressor.getRootRect();
		float candidateDensity = context.getResources().getDisplayMetrics().density;
		int candidateScreenW = context.getResources().getDisplayMetrics().widthPixels;
		int candidateScreenH = context.getResources().getDisplayMetrics().heightPixels;
		// Each island window root carries its window's layout params.
		for (int i = 0; i < islandViews.length; i++) {
			View view = islandViews[i];
			Object paramsValue = view == null ? null : view.getLayoutParams();
			WindowManager.LayoutParams params = paramsValue instanceof WindowManager.LayoutParams
					? (WindowManager.LayoutParams) paramsValue
					: null;
			RectF bounds = null;
			if (view != null && params != null && view.isAttachedToWindow()) {
				try {
					if (view.getVisibility() == View.VISIBLE && !(view.getAlpha() <= 0.01f)) {
						int width = view.getWidth() > 0 ? view.getWidth() : view.getMeasuredWidth();
						int height = view.getHeight() > 0 ? view.getHeight() : view.getMeasuredHeight();
						if (width > 0 && height > 0) {
							int screenWidth = view.getResources().getDisplayMetrics().widthPixels;
							int screenHeight = view.getResources().getDisplayMetrics().heightPixels;
							int gravity = Gravity.getAbsoluteGravity(params.gravity, view.getLayoutDirection());
							int finalW = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
							int finalH = gravity & Gravity.VERTICAL_GRAVITY_MASK;
							int x = finalW == Gravity.CENTER_HORIZONTAL ? (screenWidth - width) / 2 + params.x
									: finalW == Gravity.RIGHT ? screenWidth - width - params.x : params.x;
							int y = finalH == Gravity.CENTER_VERTICAL ? (screenHeight - height) / 2 + params.y
									: finalH == Gravity.BOTTOM ? screenHeight - height - params.y : params.y;
							bounds = new RectF(x, y, x + width, y + height);
						}
					}
				} catch (Throwable ignored) {}
			}
			if (bounds == null) continue;
			float w = bounds.width();
			float h = bounds.height();
			// Candidates must start within 52 dp of the top and be at least 70 dp wide and 18 dp
			// tall, at most the screen width and at most 45 % of the screen height. At density 3,
			// top ≤ 156 px, width ≥ 210 px and height ≥ 54 px.
			if (bounds.top < 0 || bounds.top > 52f * candidateDensity || w < 70f * candidateDensity || w > candidateScreenW || h < 18f * candidateDensity || h > candidateScreenH * 0.45f) continue;
			float targetX = platform == null ? candidateScreenW / 2f : platform.centerX();
			// Score is area minus a centre-distance penalty. For example, a 300×90 rect is 10 px
			// off target at density 3, giving 27000 − 240 = 26760.
			float score = w * h - Math.abs(bounds.centerX() - targetX) * candidateDensity * 8f;
			if (score > bestScore) {
				best = bounds;
				bestScore = score;
			}
		}
		RectF found = best == null ? null : new RectF(best);
		try {
			float winScore = found == null ? -Float.MAX_VALUE : found.width() * found.height() - Math.abs(found.centerX() - screenW / 2f) * density * 8f;
			List<AccessibilityWindowInfo> windows = context.getWindows();
			if (windows != null) {
				Rect rect = new Rect();
				for (AccessibilityWindowInfo window : windows) {
					if (window == null || window.getType() != AccessibilityWindowInfo.TYPE_ACCESSIBILITY_OVERLAY) continue;
					AccessibilityNodeInfo root = null;
					try {
						root = window.getRoot();
						CharSequence pkg = root == null ? null : root.getPackageName();
						// Only overlay windows whose root belongs to this app are scored, against
						// the same limits.
						if (pkg == null || !context.getPackageName().contentEquals(pkg)) continue;
						window.getBoundsInScreen(rect);
						int width = rect.width();
						int height = rect.height();
						if (rect.top < 0 || rect.top > 52f * density || width < 70f * density || width > screenW || height < 18f * density || height > screenH * 0.45f) continue;
						float score = width * height - Math.abs(rect.exactCenterX() - screenW / 2f) * density * 8f;
						if (score > winScore) {
							found = new RectF(rect);
							winScore = score;
						}
					} finally {
						if (root != null) root.recycle();
					}
				}
			}
		} catch (Throwable t) {
			Log.w("CookSiriAI", "island bounds lookup failed", t);
		}
		// When the two results have centres within 24 dp on both axes, they are merged into their
		// union.
		if (best != null && found != null) {
			float near = 24f * density;
			if (Math.abs(best.centerX() - found.centerX()) <= near && Math.abs(best.centerY() - found.centerY()) <= near) {
				found.union(best);
			}
		}
		return found;
	}
}
