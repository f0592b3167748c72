/*
 * Shows two overlay windows beside the notch capsule, side 0 on the left and side 1 on the right,
 * each made of a drawing SideWindow plus a separate touch View, all added through the service's
 * WindowManager as accessibility overlays. updateNotch is the central pass: it checks whether the
 * feature may run, picks which scroller pages flank the current one, waits until the capsule has
 * stopped resizing or moving, measures the capsule rect and then positions both sides through
 * showSide and layoutSide, or removes them through hideSide. Per-side arrays, attach flags and the
 * static SiriSettings rect fields are shared across these methods and must stay in step. Work
 * touching views runs on the main looper; off-main callers are re-posted to handler. close()
 * detaches everything and sets closed, which later calls check before doing anything.
 */
package app.notch;

import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

import cook.display.CookOrientationRootLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class SideWindowManager implements AutoCloseable {

	/**
	 * Holds the most recently constructed manager; the instance initializer overwrites it on every
	 * construction, and being weak it does not keep a dropped manager alive.
	 */
	public static WeakReference<SideWindowManager> instance = new WeakReference<>(null);

	/**
	 * Does nothing once closed or while no left layout is held; off the main thread it only posts
	 * a holder object to the main handler, otherwise it clears the held selection and sets
	 * needsRefresh so the next updateNotch posts a frame callback.
	 */
	public static void refreshIfReady(SideWindowManager manager) {
		if (manager.closed || manager.lastLeftLayout == null) return;
		if (Looper.myLooper() != Looper.getMainLooper()) {
			manager.handler.post(new SharedStateHolder(manager, 0));
			return;
		}
		DynamicNotchScroller scroller = ((NativeWindowOwner) manager.host.target).views.smallScroller;
		if (scroller == null) return;
		manager.resetSelection(scroller);
		manager.needsRefresh = true;
	}

	/**
	 * Returns {left, top, width, height}; the input passes through unchanged unless a fixed
	 * orientation is active with a known portrait width, in which case CompatHelper maps it using
	 * the rotation masked to 0..3.
	 */
	public static int[] adjustRect(int left, int top, int width, int height) {
		if (!NotchOrientation.fixedOrientationActive || NotchOrientation.portraitWidth <= 0) {
			return new int[]{left, top, width, height};
		}
		int ownerPortraitWidth = NotchOrientation.portraitWidth;
		int ownerPortraitHeight = NotchOrientation.portraitHeight;
		int ownerRotation = NotchOrientation.lastRotation & 3;
		// Left edge measured from a slot centred in the portrait width, e.g. portraitWidth 1080,
		// width 120, left 600 gives 600 - 480 = 120.
		int ownerInsetX = left - (ownerPortraitWidth - width) / 2;
		return CompatHelper.computeSlotOffsets(ownerRotation, ownerPortraitWidth, ownerPortraitHeight, width, height, ownerInsetX, top);
	}

	/**
	 * Returns false when the layout is not among the visible pages; otherwise jumps without
	 * animation only when needed and always settles the gesture at 0.
	 */
	public static boolean scrollToLayout(DynamicNotchScroller scroller, FlexibleRelativeLayout layout) {
		ArrayList<FlexibleRelativeLayout> pages = scroller.visiblePages;
		int target = pages.indexOf(layout);
		if (target < 0) return false;
		if (target != scroller.currentIndex) scroller.scrollToPage(target, false);
		scroller.settleGesture(0f);
		return true;
	}

	public static WindowManager.LayoutParams createParams(String title) {
		// Starts at 1x1; layoutSide sets the real position and size before the window is added.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(1, 1, WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, 808, PixelFormat.TRANSLUCENT);
		// Top-left gravity makes params.x and params.y absolute screen offsets, which layoutSide
		// and adjustRect rely on.
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.windowAnimations = 0;
		// From R on, both the cutout mode and the fit-insets clearing are applied; on P only the
		// cutout mode; older levels get neither.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			CutoutCompat.setCutoutMode(params);
			SystemBridge.clearFitInsets(params);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			CutoutCompat.setCutoutMode(params);
		}
		params.setTitle(title);
		return params;
	}

	public final Handler handler = new Handler(Looper.getMainLooper());
	public final NotifController host;
	/**
	 * The per-side arrays below are all indexed 0 for left and 1 for right.
	 */
	public final SideWindow[] sideWindows = new SideWindow[2];
	public final View[] touchViews = new View[2];
	public final WindowManager.LayoutParams[] touchParams = new WindowManager.LayoutParams[2];
	/**
	 * Set only after addView returns, so updateViewLayout and removeViewImmediate are used only
	 * for views that are attached.
	 */
	public final boolean[] touchAttached = new boolean[2];
	public final WindowManager.LayoutParams[] sideParams = new WindowManager.LayoutParams[2];
	public final boolean[] sideAttached = new boolean[2];
	/**
	 * Last drawerY given to layoutSide; relayoutSide and sideBounds reuse it.
	 */
	public final int[] sideOffsets = new int[2];
	/**
	 * Scratch for getLocationOnScreen, then holds the capsule's top-left corner for the rest of
	 * updateNotch.
	 */
	public final int[] anchorLocation = new int[2];
	public final int[] capsuleRect = new int[4];        // reused capsule rect, no per-call alloc
	public final int[] lastCapsuleRect = new int[4];    // last seen capsule rect for the stability check
	public final PreDrawHandler preDrawListener = new PreDrawHandler(this, 7);
	public ViewTreeObserver treeObserver;
	/**
	 * Set when showSide posts delayedRefresh; while true no second post is made.
	 */
	public boolean retryScheduled;
	/**
	 * Guards waitCapsuleRunnable so only one capsule-wait retry is queued at a time.
	 */
	public boolean waitRetryScheduled;
	public final PrefsChangeListener2 prefsListener = new PrefsChangeListener2(this, 2);
	public final SharedStateHolder delayedRefresh = new SharedStateHolder(this, 1);
	public final SharedStateHolder waitCapsuleRunnable = new SharedStateHolder(this, 2);
	public boolean closed;
	public final SharedStateHolder pendingShowRunnable = new SharedStateHolder(this, 3);
	/**
	 * -1 means no side is pending; any value 0 or above blocks eligibility in updateNotch and
	 * keeps the notch dimmed, and onSideTouchEnd clears it for the matching side.
	 */
	public int pendingSide = -1;
	/**
	 * Set when the hidden path runs with content and a consumed rect; it lets updateNotch skip the
	 * consumed-rect wait.
	 */
	public boolean forceNotchRefresh;
	public long lastGeometryChangeTime;
	public FlexibleRelativeLayout lastLeftLayout, lastRightLayout;
	public int lastSideIndex;
	/**
	 * frameCallbackPosted keeps at most one Choreographer frame callback posted from updateNotch.
	 */
	public boolean needsRefresh, frameCallbackPosted;
	public final FrameCallback frameCallback = new FrameCallback(this);
	/**
	 * Last state label; setState ignores repeats of it.
	 */
	public String lastState = "";

	{
		instance = new WeakReference<>(this);
	}

	/**
	 * Each side window is built with FLAG_NOT_TOUCHABLE so touches go through it, while a separate
	 * touch View, starting GONE, takes input. The preference listener registered here is removed
	 * only by close(). The constructor ends with a first observer attach and layout pass.
	 */
	public SideWindowManager(NotifController host) {
		this.host = host;
		MyAccesibilityService service = ((NativeWindowOwner) host.target).service;
		for (int side = 0; side < 2; side++) {
			sideWindows[side] = new SideWindow(service, host.getPrefs(), new TapAction(this, side, 2),
				new ValueConsumer2(this, 6),
				new TapAction(this, side, 3));
			sideParams[side] = createParams(side == 0 ? "CookTripleLeft" : "CookTripleRight");
			sideParams[side].flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
			touchViews[side] = new View(service);
			touchViews[side].setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			touchViews[side].setOnTouchListener(new TouchListener2(this, side));
			touchViews[side].setVisibility(View.GONE);
			touchParams[side] = createParams(side == 0 ? "CookTripleLeftTouch" : "CookTripleRightTouch");
		}
		host.getPrefs().registerOnSharedPreferenceChangeListener(prefsListener);
		SiriSettings.sharedState = new SharedStateHolder(this, 0);
		updateObserver();
		updateNotch();
	}

	/**
	 * Drops the held layouts and the static SiriSettings rect and cache fields; scroller alpha is
	 * restored to 1 only when it is exactly 0.01f, the value the other paths compare against.
	 */
	public final void resetNotch(DynamicNotchScroller scroller) {
		lastLeftLayout = null;
		lastRightLayout = null;
		SiriSettings.pendingRect = null;
		SiriSettings.consumedRect = null;
		SiriSettings.consumedSource = null;
		SiriSettings.cachedVertices = null;
		SiriSettings.cachedColors = null;
		if (scroller != null && scroller.getAlpha() == 0.01f) scroller.setAlpha(1f);
	}

	// taps the layout if it is the current page, otherwise scrolls to it and retries on the next animation frame
	public final void tapOrScrollTo(DynamicNotchScroller scroller, FlexibleRelativeLayout layout, int delay) {
		if (closed) return;
		ArrayList<FlexibleRelativeLayout> pages = scroller.visiblePages;
		int current = scroller.currentIndex;
		// A tap is sent only when the layout is the page at currentIndex; an out-of-range index
		// falls through to the scroll path.
		if (layout != null && current >= 0 && current < pages.size() && pages.get(current) == layout) {
			long now = SystemClock.uptimeMillis();
			float cx = scroller.getWidth() / 2f, cy = scroller.getHeight() / 2f;
			MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cx, cy, 0);
			// Both events target the scroller's centre, with the up 60 ms after the down, so the
			// pair reads as one tap.
			MotionEvent up = MotionEvent.obtain(now, now + 60L, MotionEvent.ACTION_UP, cx, cy, 0);
			try {
				scroller.dispatchTouchEvent(down);
				scroller.dispatchTouchEvent(up);
			} finally {
				down.recycle();
				up.recycle();
			}
			return;
		}
		// With delay 0, or a layout not among the visible pages, nothing further happens;
		// otherwise the retry runs on the next animation frame with the same delay.
		if (delay > 0 && scrollToLayout(scroller, layout)) {
			scroller.postOnAnimation(new DispatchTask2(this, scroller, layout, delay, 8));
		}
	}

	@Override
	public final void close() {
		// Repeated calls return at once.
		if (closed) return;
		SiriSettings.sharedState = null;
		NotifController host = this.host;
		SideWindow[] sideWindows = this.sideWindows;
		boolean[] sideAttached = this.sideAttached;
		View[] touchViews = this.touchViews;
		boolean[] touchAttached = this.touchAttached;
		DynamicNotchScroller scroller = ((NativeWindowOwner) host.target).views.smallScroller;
		resetNotch(scroller);
		// closed is set before the callbacks are cleared, so runnables already running see it and
		// stop.
		closed = true;
		// A null token removes every pending runnable and message on this handler, including the
		// delayed refresh and wait retries.
		handler.removeCallbacksAndMessages(null);
		host.getPrefs().unregisterOnSharedPreferenceChangeListener(prefsListener);
		ViewTreeObserver observer = this.treeObserver;
		if (observer != null && observer.isAlive()) {
			observer.removeOnPreDrawListener(preDrawListener);
		}
		this.treeObserver = null;
		// Restores the real notch to alpha 1 if this manager had hidden it.
		setDimmed(false);
		for (int i = 0; i < 2; i++) {
			SideWindow w = sideWindows[i];
			w.islandLayout = null;
			WindowManager wm = ((NativeWindowOwner) host.target).windowManager;
			if (sideAttached[i]) {
				try {
					wm.removeViewImmediate(w);
				} catch (RuntimeException ignored) {
				}
				// The flag is cleared even when removal threw, so removal is not attempted again.
				sideAttached[i] = false;
			}
			if (touchAttached[i]) {
				try {
					wm.removeViewImmediate(touchViews[i]);
				} catch (RuntimeException ignored) {
				}
				touchAttached[i] = false;
			}
		}
	}

	/**
	 * Acts only when side equals pendingSide. If the side is no longer visible it is marked
	 * pending; otherwise its hidden flag and the other side's fastDismiss are cleared. Then a
	 * fresh updateNotch runs unless closed.
	 */
	public final void onSideTouchEnd(int side) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			handler.post(new TapAction(this, side, 1));
			return;
		}
		if (pendingSide == side) {
			pendingSide = -1;
			if (!isSideVisible(side)) {
				sideWindows[side].pending = true;
			} else {
				sideWindows[side].hidden = false;
				sideWindows[1 - side].fastDismiss = false;
			}
			if (!closed) updateNotch();
		}
	}

	public final void hideSide(int side) {
		SideWindow window = sideWindows[side];
		// clipped means a deferred hide is already queued, so further calls wait for it.
		if (window.clipped) return;
		// A hidden window is switched to clipped and its hide is handed to a SwitchTask 50 ms
		// later, before any view is touched.
		if (window.hidden) {
			window.hidden = false;
			window.clipped = true;
			// defer the hide by 50 ms
			handler.postDelayed(new SwitchTask(this, window, side, 11), 50L);
			return;
		}
		if (touchAttached[side]) {
			touchViews[side].setVisibility(View.GONE);
		}
		// While the overlay manager is retracting, expanded or animating, the side is cut at once:
		// animations cancelled, layout dropped, window GONE.
		if (sideAttached[side] && window.getVisibility() == View.VISIBLE
			&& (NotchOverlayManager.isRetracting || NotchOverlayManager.isExpanded || NotchOverlayManager.animator != null)) {
			window.cancelAll();
			window.islandLayout = null;
			window.setVisibility(View.GONE);
			relayoutSide(side);
		} else if (sideAttached[side] && window.getVisibility() == View.VISIBLE && !window.hasContent) {
			window.hasContent = true;
			window.animateReveal(false);
			relayoutSide(side);
		} else if (!window.hasContent) {
			window.islandLayout = null;
			if (sideAttached[side]) window.setVisibility(View.GONE);
		}
	}

	/**
	 * Places the side window and its touch window for one side and returns true when the side
	 * window's rect or rotation changed. addView and updateViewLayout may throw, so callers catch
	 * RuntimeException.
	 */
	public final boolean layoutSide(int side, int drawerY) {
		SideWindow window = sideWindows[side];
		WindowManager.LayoutParams params = sideParams[side];
		sideOffsets[side] = drawerY;
		int frameX = window.getSlotOffset();
		int frameY = drawerY;
		// The frame runs from the slot offset to an anchor past the icon: the capsule's left edge
		// for the mirrored left side, the icon's right edge for the right side.
		int anchor = window.mirrored ? window.anchorLeft : window.anchorRight + window.iconSize;
		// Overhang past the anchor, e.g. iconSize 100 gives 50 when mirrored and round(35.0) = 35
		// otherwise.
		int overWidth = window.mirrored ? window.iconSize / 2 : Math.round(window.iconSize * 0.35f);
		int frameWidth = anchor + overWidth - window.getSlotOffset();
		int frameHeight = window.iconSize;
		int rotationChanged = 0;
		int changed = 0;
		int[] adjusted = adjustRect(frameX, frameY, frameWidth, frameHeight);
		// Rotation falls back to 0 without a fixed orientation, so a window drawn rotated is
		// invalidated back to upright.
		int rotation = NotchOrientation.fixedOrientationActive && NotchOrientation.portraitWidth > 0 ? NotchOrientation.lastRotation & 3 : 0;
		if (window.orientation != rotation) {
			window.orientation = rotation;
			window.invalidate();
			rotationChanged = 1;
		}
		int newX = adjusted[0];
		int newY = adjusted[1];
		int newWidth = adjusted[2];
		int newHeight = adjusted[3];
		// updateViewLayout runs only when one of the four values differs, avoiding a window
		// relayout on every pass.
		if (params.x != newX || params.y != newY || params.width != newWidth || params.height != newHeight) changed = 1;
		params.x = newX;
		params.y = newY;
		params.width = newWidth;
		params.height = newHeight;
		WindowManager wm = ((NativeWindowOwner) host.target).windowManager;
		if (!sideAttached[side]) {
			wm.addView(window, params);
			sideAttached[side] = true;
		} else if (changed != 0) {
			wm.updateViewLayout(window, params);
		}
		View touchView = touchViews[side];
		WindowManager.LayoutParams touchLayout = touchParams[side];
		// touch window covers the icon square
		int touchX = window.anchorRight;
		int touchY = drawerY;
		int touchWidth = window.iconSize;
		int touchHeight = window.iconSize;
		int[] touchAdjusted = adjustRect(touchX, touchY, touchWidth, touchHeight);
		boolean touchChanged = touchLayout.x != touchAdjusted[0] || touchLayout.y != touchAdjusted[1] || touchLayout.width != touchAdjusted[2] || touchLayout.height != touchAdjusted[3];
		touchLayout.x = touchAdjusted[0];
		touchLayout.y = touchAdjusted[1];
		touchLayout.width = touchAdjusted[2];
		touchLayout.height = touchAdjusted[3];
		if (!touchAttached[side]) {
			wm.addView(touchView, touchLayout);
			touchAttached[side] = true;
		} else if (touchChanged) {
			wm.updateViewLayout(touchView, touchLayout);
		}
		// The touch window is shown only while the side is visible and no activeOverlay is set, so
		// it never takes taps for a window that is leaving.
		touchView.setVisibility(window.getVisibility() == View.VISIBLE && !window.hasContent && window.activeOverlay == null ? View.VISIBLE : View.GONE);
		return changed != 0 || rotationChanged != 0;
	}

	/**
	 * Keeps preDrawListener on the current ViewTreeObserver of emptySmallLayout; the observer
	 * object can change when the view is re-attached, so the listener is moved when the instance
	 * differs. Add and remove are only called on alive observers, since a dead ViewTreeObserver
	 * throws.
	 */
	public final void updateObserver() {
		View root = ((NativeWindowOwner) host.target).views.emptySmallLayout;
		ViewTreeObserver observer = root == null ? null : root.getViewTreeObserver();
		ViewTreeObserver current = this.treeObserver;
		if (observer != current) {
			if (current != null && current.isAlive()) {
				this.treeObserver.removeOnPreDrawListener(preDrawListener);
			}
			this.treeObserver = observer;
			if (observer != null && observer.isAlive()) {
				this.treeObserver.addOnPreDrawListener(preDrawListener);
			}
		}
	}

	/**
	 * left is the icon's left edge, anchor the capsule edge it sits against, gap the spacing
	 * between them. A null layout or size of 0 or less hides the side instead.
	 */
	public final void showSide(int side, FlexibleRelativeLayout layout, int left, int top, int size, int anchor, int gap) {
		SideWindow window = sideWindows[side];
		if (layout != null && size > 0) {
			IslandType function = layout.getTheDynamicFunction();
			boolean marked = LayoutChecks.isMarked(layout);
			// Content counts as changed when the layout, its function or its marked state differs
			// from what the window last drew.
			boolean contentChanged = window.islandLayout != layout || window.dynamicFunction != function || window.marked != marked;
			window.islandLayout = layout;
			window.dynamicFunction = function;
			window.marked = marked;
			window.mirrored = side == 0;
			window.anchorRight = left;
			window.iconSize = size;
			window.anchorLeft = anchor;
			window.gap = gap;
			// wasHidden is the negation of isSideVisible for this side.
			boolean wasHidden = !(window.getVisibility() == View.VISIBLE && !window.hasContent);
			// A pending window has its animations cancelled instead of replaying the reveal.
			if (wasHidden && window.pending) {
				window.cancelAll();
			} else if (wasHidden) {
				window.hasContent = false;
				window.animateReveal(true);
			}
			try {
				boolean moved = layoutSide(side, top);
				window.setVisibility(View.VISIBLE);
				long now = SystemClock.uptimeMillis();
				// Redraws at once on any change or when 500 ms have passed since the last draw.
				if (contentChanged || moved || wasHidden || now - window.lastDrawTime >= 500L) {
					window.lastDrawTime = now;
					window.invalidate();
					return;
				}
				// redraw at most every 500 ms while nothing changed
				if (!retryScheduled) {
					retryScheduled = true;
					handler.postDelayed(delayedRefresh, 500L);
					return;
				}
			} catch (RuntimeException e) {
				// After a failure the attach flag is resynced from the view itself, so later calls
				// add or update as appropriate.
				sideAttached[side] = window.isAttachedToWindow();
				Log.w("CookTriple", "side window unavailable", e);
			}
			return;
		}
		hideSide(side);
	}

	public final void relayoutSide(int side) {
		// Does nothing after close or before the first successful add, and reuses the stored
		// drawerY.
		if (closed || !sideAttached[side]) return;
		try {
			layoutSide(side, sideOffsets[side]);
		} catch (RuntimeException e) {
			android.util.Log.w("CookTriple", "side window unavailable", e);
		}
	}

	// Clears the held selection; returns false when it scrolled back to the held layout instead.
	public final boolean resetSelection(DynamicNotchScroller scroller) {
		// Existing names are kept: centerBeforeReset holds lastLeftLayout and leftBeforeReset
		// holds lastRightLayout.
		FlexibleRelativeLayout centerBeforeReset = lastLeftLayout;
		FlexibleRelativeLayout leftBeforeReset = lastRightLayout;
		int sideBeforeReset = lastSideIndex;
		boolean consumed = SiriSettings.consumedRect != null;
		lastLeftLayout = null;
		lastRightLayout = null;
		SiriSettings.pendingRect = null;
		SiriSettings.consumedRect = null;
		SiriSettings.consumedSource = null;
		SiriSettings.cachedVertices = null;
		SiriSettings.cachedColors = null;
		if (scroller.getAlpha() == 0.01f) scroller.setAlpha(1f);
		// The scroll-back path applies only when a consumed rect existed. If the scroller sits on
		// leftBeforeReset while centerBeforeReset is still a page and no touch is active, it
		// scrolls back to centerBeforeReset and marks the held side pending.
		if (consumed) {
			ArrayList<FlexibleRelativeLayout> pages = scroller.visiblePages;
			int current = scroller.currentIndex;
			boolean onLeft = leftBeforeReset != null && current >= 0 && current < pages.size() && pages.get(current) == leftBeforeReset;
			boolean leftExpanded = pages.contains(centerBeforeReset) && !scroller.isTouching;
			if (onLeft && leftExpanded) {
				scrollToLayout(scroller, centerBeforeReset);
				sideWindows[sideBeforeReset].pending = true;
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns false only when resetSelection scrolled back to a held layout; every other path
	 * returns true, including early exits and deferrals.
	 */
	public final boolean updateNotch() {
		if (closed) return true;
		if (Looper.myLooper() != Looper.getMainLooper()) {
			handler.post(new SharedStateHolder(this, 3));
			return true;
		}
		updateObserver();
		NotifController host = this.host;
		DynamicNotchScroller scroller = ((NativeWindowOwner) host.target).views.smallScroller;
		boolean tripleEnabled = CookUtils.isTripleIslandActive(host.getPrefs());
		// standby only applies while the notch itself is not showing
		boolean standbyArmed = false;
		// Standby is armed when the triple state is stored but not active and the collapsed notch
		// is missing, hidden, faded to 0.01 or below, or neither rounded back view is shown.
		if (!tripleEnabled && CookUtils.readTripleIslandState(host.getPrefs()).triple) {
			NativeWindowOwner owner = (NativeWindowOwner) host.target;
			View notchView = owner.views.realCollapsedLayout;
			standbyArmed = notchView == null || !notchView.isShown() || !(notchView.getAlpha() > 0.01f)
				|| !owner.views.roundedNotifBack.isShown() && !owner.views.roundedMusicBack.isShown();
		}
		boolean eligible = false;
		if ((tripleEnabled || standbyArmed) && ((NativeWindowOwner) host.target).isNotchReady()) {
			NativeWindowOwner owner = (NativeWindowOwner) host.target;
			// With visible host content, work is allowed only after a refresh request and while
			// the feature controller exists, is not released, not restricted and its lock gate is
			// inactive.
			boolean refreshAllowed = !host.hasVisibleContent()
				|| needsRefresh && !owner.released && owner.featureController != null
					&& !owner.featureController.lockGate.isFeatureActive(false)
					&& !owner.featureController.restricted;
			if (refreshAllowed
				&& (owner.released || owner.featureController == null || !owner.featureController.isDeviceLocked())
				&& pendingSide < 0
				&& !IslandSuppressor.suppressed && !IslandOverlayController.isOverlayActive()
				&& (NotchPresenter.current == null || NotchPresenter.current.view != null)
				&& (owner.released
					|| owner.featureController == null
					|| owner.featureController.sourceOwner == null
					|| owner.featureController.sourceOwner.batteryTask == null
					|| owner.featureController.sourceOwner.batteryTask.panelView == null)
				&& NotchOrientation.enabled && !NotchOrientation.transitioning && !NotchOrientation.switching
				&& !NotchOverlayManager.isRetracting && !NotchOverlayManager.isExpanded
				&& !NotchOverlayManager.isRetracting && !NotchOverlayManager.isExpanded
				&& NotchOverlayManager.animator == null && scroller != null && scroller.isShown()
				&& scroller.getWidth() > 0 && scroller.getHeight() > 0) {
				eligible = true;
			}
		}
		// A negative notchState hides both sides; any side still visible is set to fastDismiss
		// first, and the label records whether one was showing.
		if (eligible && ((NativeWindowOwner) host.target).notchState < 0) {
			boolean merging = isSideVisible(0) || isSideVisible(1);
			for (int side = 0; side < 2; side++) {
				if (isSideVisible(side)) {
					sideWindows[side].fastDismiss = true;
				}
			}
			hideSide(0);
			hideSide(1);
			setState(merging ? "idle: merging" : "idle: none");
			return true;
		}
		TileKey selection = null;
		boolean drawable = false;
		if (eligible) {
			ArrayList<FlexibleRelativeLayout> pages = scroller.visiblePages;
			if (tripleEnabled) {
				int size = pages.size();
				int current = scroller.currentIndex;
				int max = Math.max(1, Math.min(3, 3));
				if (size <= 0) {
					selection = new TileKey(-1, -1, -1);
				} else {
					// floorMod keeps the centre in range for a negative or oversized currentIndex,
					// e.g. current -1 with 5 pages gives 4.
					int center = Math.floorMod(current, size);
					int count = Math.min(size, max);
					if (count == 1) {
						selection = new TileKey(-1, center, -1);
					} else {
						int next = Math.floorMod(center + 1, size);
						if (count == 2) {
							selection = new TileKey(-1, center, next);
						} else {
							// With three or more pages both neighbours wrap, e.g. 5 pages and
							// centre 0 give TileKey(4, 0, 1); with 2 pages and centre 1 it is
							// TileKey(-1, 1, 0).
							selection = new TileKey(Math.floorMod(center - 1, size), center, next);
						}
					}
				}
			} else {
				// Without triple mode only one side tile is shown, picked by rank among the other
				// pages.
				ArrayList<IslandType> functions = new ArrayList<>(pages.size());
				for (FlexibleRelativeLayout page : pages) {
					functions.add(page.getTheDynamicFunction());
				}
				int current = scroller.currentIndex;
				boolean secondOnRight = host.getPrefs().getBoolean("second_round_notch_pos", true);
				int size = functions.size();
				int center = size <= 0 ? -1 : Math.floorMod(current, size);
				if (center == -1) {
					selection = new TileKey(-1, -1, -1);
				} else {
					// pick the highest-ranked other page for the single side tile
					int best = -1;
					int bestRank = -1;
					// Offsets 1..size-1 visit every other page once, e.g. 4 pages and centre 1
					// visit indices 2, 3, 0.
					for (int offset = 1; offset < size; offset++) {
						int index = Math.floorMod(center + offset, size);
						IslandType function = functions.get(index);
						int rank;
						if (function != null) {
							switch (function.ordinal()) {
								case 4:
								case 24:
								case 8:
								case 9:
								case 14:
									rank = 0;
									break;
								case 6:
									rank = 1;
									break;
								case 7:
									rank = 2;
									break;
								case 10:
								case 15:
								case 16:
									rank = 4;
									break;
								case 11:
									rank = 3;
									break;
								case 12:
								case 13:
									rank = 6;
									break;
								case 17:
									rank = 5;
									break;
								default:
									rank = -1;
									break;
							}
						} else {
							rank = -1;
						}
						// Strict comparison keeps the first page found at a given rank, and rank
						// -1 pages are never picked because bestRank starts at -1.
						if (rank > bestRank) {
							best = index;
							bestRank = rank;
						}
					}
					if (best == -1) {
						selection = new TileKey(-1, center, -1);
					} else if (secondOnRight) {
						selection = new TileKey(-1, center, best);
					} else {
						selection = new TileKey(best, center, -1);
					}
				}
			}
			boolean hasOverlay = selection.level >= 0;
			boolean hasMiddle = selection.row >= 0;
			// At least two of the three slots must be filled, the centre plus one side; level is
			// the left index, row the centre and column the right.
			drawable = (hasOverlay ? 1 : 0) + (hasMiddle ? 1 : 0) + (selection.column >= 0 ? 1 : 0) >= 2;
		}
		// Not drawable: both sides are hidden and the notch stays dimmed only while a side is
		// pending.
		if (!drawable) {
			hideSide(0);
			hideSide(1);
			setDimmed(pendingSide >= 0);
			if (lastLeftLayout != null) {
				NativeWindowOwner owner = (NativeWindowOwner) host.target;
				// A held layout is kept only while triple mode is active or stored, the notch is
				// ready and the device is not locked; otherwise all held state is reset.
				boolean keep = (tripleEnabled || CookUtils.readTripleIslandState(host.getPrefs()).triple)
					&& owner.isNotchReady()
					&& (owner.released || owner.featureController == null || !owner.featureController.isDeviceLocked());
				if (!keep) {
					resetNotch(scroller);
				} else if (SiriSettings.consumedRect != null && scroller != null
					&& scroller.getAlpha() == 0.01f && owner.views.realCollapsedLayout.getAlpha() <= 0.01f) {
					scroller.setAlpha(1f);
				}
			}
			if (host.hasVisibleContent() && SiriSettings.consumedRect != null) {
				forceNotchRefresh = true;
			}
			if (!host.hasVisibleContent()) {
				needsRefresh = false;
			} else if (scroller != null) {
				View ms = ((NativeWindowOwner) host.target).views.realCollapsedLayout;
				boolean masksetVisible = !(ms.getAlpha() <= 0.01f);
				if (masksetVisible && !frameCallbackPosted) {
					frameCallbackPosted = true;
					Choreographer.getInstance().postFrameCallback(frameCallback);
				}
			}
			setState("hidden");
			return true;
		}
		// A pending rect younger than 1000 ms defers the show to its expiry plus one 16 ms frame,
		// e.g. a rect 300 ms old reposts after 716 ms.
		if (lastLeftLayout != null && SiriSettings.pendingRect != null
			&& SystemClock.uptimeMillis() - SiriSettings.pendingRectTime <= 1000L) {
			handler.removeCallbacks(pendingShowRunnable);
			long now = SiriSettings.pendingRect != null && SystemClock.uptimeMillis() - SiriSettings.pendingRectTime <= 1000L
				? Math.max(0L, 1000L - (SystemClock.uptimeMillis() - SiriSettings.pendingRectTime)) : 0L;
			handler.postDelayed(pendingShowRunnable, now + 16L);
			return true;
		}
		// The same 1000 ms window applies from consumedAt; forceNotchRefresh skips this wait.
		long pendingWait = SiriSettings.consumedRect == null ? 0L : Math.max(0L, 1000L - (SystemClock.uptimeMillis() - SiriSettings.consumedAt));
		if (lastLeftLayout != null && !forceNotchRefresh && pendingWait > 0L) {
			handler.removeCallbacks(pendingShowRunnable);
			handler.postDelayed(pendingShowRunnable, pendingWait + 16L);
			return true;
		}
		if (lastLeftLayout != null && !resetSelection(scroller)) return false;
		if (needsRefresh) {
			if (!host.hasVisibleContent()) {
				needsRefresh = false;
			} else if (!frameCallbackPosted) {
				frameCallbackPosted = true;
				Choreographer.getInstance().postFrameCallback(frameCallback);
			}
		}
		// wait while the capsule is still resizing or wider than the configured notch width;
		// skipped while a side is already showing
		if (!isSideVisible(0) && !isSideVisible(1) && (SizeAnimator.isAnimating()
			|| tripleEnabled && ((NativeWindowOwner) host.target).views.emptyBack.getWidth()
				> ((SharedPreferences) ((NativeWindowOwner) host.target).preferences.primary).getInt("notchWidth", ((NativeWindowOwner) host.target).getNotchWidthFromConfig()) + 2
			|| ((NativeWindowOwner) host.target).featureController != null
				&& ((NativeWindowOwner) host.target).featureController.transition.resizePending)) {
			if (!waitRetryScheduled) {
				waitRetryScheduled = true;
				handler.postDelayed(waitCapsuleRunnable, 48L);
			}
			setState("waiting for capsule size");
			return true;
		}
		// capsuleRect is reused for every pass and ends up holding x, y, width, height of the
		// capsule.
		int[] rect = capsuleRect;
		NativeWindowOwner owner = (NativeWindowOwner) host.target;
		View notch = owner.views.emptyBack;
		boolean haveRect = notch.getWidth() > 0 && notch.getHeight() > 0 && notch.isAttachedToWindow();
		// When emptyBack is not laid out or attached, the scroller's on-screen bounds stand in for
		// the capsule.
		if (!haveRect) {
			scroller.getLocationOnScreen(anchorLocation);
			rect[0] = anchorLocation[0];
			rect[1] = anchorLocation[1];
			rect[2] = scroller.getWidth();
			rect[3] = scroller.getHeight();
		} else {
			boolean overridden = false;
			if (NotchOrientation.fixedOrientationActive && NotchOrientation.portraitWidth > 0
				&& notch.getWidth() > 0 && notch.getHeight() > 0) {
				// in fixed orientation, position the capsule from its offset inside the rotated root layout
				int offX = 0, offY = 0;
				View child = notch;
				while (true) {
					ViewParent parent = child.getParent();
					if (parent instanceof CookOrientationRootLayout && ((CookOrientationRootLayout) parent).rotationContainer == child) {
						CookOrientationRootLayout rootLayout = (CookOrientationRootLayout) parent;
						if (NotchOrientation.isFixedModeLayout(rootLayout) && rootLayout.rotationContainer != null) {
							// Centres the container in the portrait width, e.g. 1080 and 1000 give
							// a delta of 40.
							int horizontalDelta = (NotchOrientation.portraitWidth - rootLayout.containerWidth) / 2;
							rect[0] = horizontalDelta + NotchOrientation.insetX + offX;
							rect[1] = NotchOrientation.insetY + offY;
							rect[2] = notch.getWidth();
							rect[3] = notch.getHeight();
							overridden = true;
						}
						break;
					}
					// The walk sums each child's left, translation and the parent's scroll until
					// it reaches the root layout that holds it as rotationContainer; if the chain
					// ends first, nothing is overridden.
					if (!(parent instanceof View)) break;
					View parentView = (View) parent;
					int shiftX = child.getLeft() + Math.round(child.getTranslationX()) - parentView.getScrollX();
					int shiftY = child.getTop() + Math.round(child.getTranslationY()) - parentView.getScrollY();
					offX += shiftX;
					offY += shiftY;
					child = parentView;
				}
			}
			if (!overridden) {
				int[] winLoc = new int[2];
				int[] rootLoc = new int[2];
				notch.getLocationOnScreen(winLoc);
				owner.views.emptySmallLayout.getLocationOnScreen(rootLoc);
				// Window-relative position: the root window's origin plus the notch's on-screen
				// offset from the root.
				rect[0] = AppSupport.getWindowX(owner.views.emptySmallLayout) + winLoc[0] - rootLoc[0];
				rect[1] = AppSupport.getWindowY(owner.views.emptySmallLayout) + winLoc[1] - rootLoc[1];
				rect[2] = notch.getWidth();
				rect[3] = notch.getHeight();
			}
		}
		anchorLocation[0] = rect[0];
		anchorLocation[1] = rect[1];
		// while no side is visible, wait until the capsule rect has been stable for 50 ms
		long statNow = SystemClock.uptimeMillis();
		// The time is stamped only when some coordinate differs, so it marks the last geometry
		// change.
		if (rect[0] != lastCapsuleRect[0] || rect[1] != lastCapsuleRect[1]
			|| rect[2] != lastCapsuleRect[2] || rect[3] != lastCapsuleRect[3]) {
			System.arraycopy(rect, 0, lastCapsuleRect, 0, 4);
			lastGeometryChangeTime = statNow;
		}
		if (!isSideVisible(0) && !isSideVisible(1)) {
			long settle = statNow - lastGeometryChangeTime;
			if (settle < 50L) {
				if (!waitRetryScheduled) {
					waitRetryScheduled = true;
					// Retries just after the 50 ms window closes, e.g. a change 20 ms ago retries
					// in 38 ms.
					handler.postDelayed(waitCapsuleRunnable, 58L - settle);
				}
				setState("waiting for capsule to settle");
				return true;
			}
		}
		// The capsule height is used as the icon size, so side tiles are squares as tall as the
		// capsule.
		int iconSize = rect[3];
		int notchWidth = rect[2];
		android.content.res.Resources res = scroller.getResources();
		float density = res.getDisplayMetrics().density;
		// The gap preference is clamped to 2..12 dp, default 6; at density 2.75 that is
		// round(16.5) = 17 px.
		int sideGapDp = Math.max(2, Math.min(12, host.getPrefs().getInt("cook_triple_side_gap_dp_v1", 6)));
		int visualGap = Math.round(sideGapDp * density);
		int notchY = anchorLocation[1];
		ArrayList<FlexibleRelativeLayout> tiles = scroller.visiblePages;
		// Each tile sits gap pixels outside the capsule, e.g. capsule x 400, width 280, height 90,
		// gap 17 give a left tile at 293 and a right tile at 697.
		showSide(0, selection.level >= 0 ? tiles.get(selection.level) : null, anchorLocation[0] - visualGap - iconSize, notchY, iconSize, anchorLocation[0], visualGap);
		showSide(1, selection.column >= 0 ? tiles.get(selection.column) : null, anchorLocation[0] + notchWidth + visualGap, notchY, iconSize, anchorLocation[0] + notchWidth, visualGap);
		// In triple mode the real notch goes to alpha 0; standby mode leaves it visible.
		setDimmed(tripleEnabled);
		setState("shown " + selection + " d=" + iconSize);
		return true;
	}

	/**
	 * Returns the icon square in the same adjusted coordinates used for the touch window.
	 */
	public final RectF sideBounds(int side) {
		SideWindow window = sideWindows[side];
		int[] adjusted = adjustRect(window.anchorRight, sideOffsets[side], window.iconSize, window.iconSize);
		return new RectF(adjusted[0], adjusted[1], adjusted[0] + adjusted[2], adjusted[1] + adjusted[3]);
	}

	public final boolean isSideVisible(int side) {
		return sideWindows[side].getVisibility() == View.VISIBLE && !sideWindows[side].hasContent;
	}

	public final void setState(String state) {
		// Only records the label, skipping repeats.
		if (state.equals(lastState)) return;
		lastState = state;
	}

	public final void setDimmed(boolean dimmed) {
		// Skips repeats; the flag is updated even when the notch view is null, so later calls do
		// not reapply it.
		if (this.dimmed == dimmed) return;
		View notch = ((NativeWindowOwner) host.target).views.realCollapsedLayout;
		if (notch != null) notch.setAlpha(dimmed ? 0f : 1f);
		this.dimmed = dimmed;
	}

	public boolean dimmed;

}
