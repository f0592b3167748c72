/*
 * Shows a CookDuoView in an accessibility overlay window that grows out of the collapsed island of
 * a DynamicNotchScroller, then either hands back to the scroller through a page transition or
 * times out and tears down. present() checks the preconditions, builds NotchKeyframes, adds the
 * window and registers the view with NotchPageManager and NotchViewRegistry. It then attaches
 * layout, pre-draw, attach-state and screen-off listeners and runs animateFrames, which ends in
 * finishPresent. dismiss() undoes all of that in a fixed order and may replay a deferred
 * controller event. The static current holds the one presenter whose window is up, and
 * sessionToken ties every posted task and listener to the session that created it, so a stale
 * callback can compare tokens and do nothing.
 */
package app.notch;

import android.animation.ValueAnimator;
import android.app.KeyguardManager;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.telrevia.cook.R;

import cook.duo.CookDuoView;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class NotchPresenter {
    /**
     * Set by present() once its window is added, after dismissing any other presenter held here;
     * dismiss() clears it only when it still points at this instance.
     */
    public static NotchPresenter current;
    /**
     * These five statics are written together by present() when an automatic request arrives while
     * NotchState.isCurrentHost() is true; they keep that request's arguments and owner instead of
     * presenting.
     */
    public static DynamicNotchScroller pendingScroller;
    public static NotchController pendingEvent;
    public static int pendingMode;
    public static BatteryState pendingGeometry;
    public static NotchPresenter pendingOwner;

    public CookDuoView view;
    public MyAccesibilityService service;
    public DynamicNotchScroller scroller;
    public NotchController event;
    public NotchKeyframes layout;
    public GravityMatcher lastDisplay;
    public PowerManager powerManager;
    public KeyguardManager keyguardManager;

    public WindowManager windowManager;
    public PreDrawRefresher preDrawListener;
    public LayoutRetryListener layoutListener;
    public DetachRefreshListener attachListener;
    public ScreenOffReceiver screenOffReceiver;
    public ScheduledAnimationTask timeoutRunnable;

    /**
     * Overlay left from a touch-tracking window; resetTracking() tries to remove it, and
     * trackingAttempts caps the tries at four until a successful removal or a caller resets the
     * count.
     */
    public WindowManager.LayoutParams trackingParams;
    public View trackingView;
    public WindowManager trackingManager;
    public int trackingAttempts;
    public boolean trackingRemoved;
    public AttachResult touchGuard;

    /**
     * Keyframe at time zero of the current layout; dismiss() clears it together with started and
     * frameTime.
     */
    public CircleGeometry currentFrame;
    public boolean started;
    public long frameTime;

    /**
     * Run exactly once, then cleared, either by dismiss() or by finishPresent() when an anchor
     * rect is set; both clear the field before running it, so a nested dismiss cannot run it
     * again.
     */
    public TapAction pendingCallback;
    public boolean needsRelayout;

    public boolean wideScreen;
    public int rotation;
    public boolean paused;
    public boolean finishing;
    public boolean dirty;
    /**
     * Snapshot taken in present() only when there is no anchor rect; resolveHandle() returns
     * nothing while this is null.
     */
    public FrameSnapshot cachedHandle;

    public IslandType currentFunction;
    public boolean manual;
    public boolean forced;

    public TimeWarp timing;
    /**
     * Incremented by dismiss() and once more in present() just before the listeners are made;
     * tasks carry the value they were created with and give up when it no longer matches.
     */
    public int sessionToken;
    public int sessionId;

    /**
     * When set, present() builds its keyframes around this rectangle instead of the collapsed
     * island icon, skips the touch guard and the SessionOptions post, and finishPresent() takes
     * its separate ending path.
     */
    public RectF anchorRect;

    /**
     * Holds the presented view as a resource during the opening animation; dismiss() releases it
     * with its saveIsland flag.
     */
    public final ResourceHolder state = new ResourceHolder();
    /**
     * Value returned by NotchPageManager.registerEntry for lastView; zero means no entry, so
     * dismiss() unregisters only a non-zero handle with the view it was registered for.
     */
    public long handle;
    public CookDuoView lastView;
    public ValueAnimator animator;

    /**
     * Runs the handover at the end of a presentation: a stale token, a missing view or a
     * presentation already finishing or paused does nothing, and a failed canPresent() dismisses
     * instead.
     */
    public static void tryPresent(NotchPresenter p, int token) {
        if (token != p.sessionToken) return;
        if (p.view == null || p.finishing || p.paused) return;
        if (!p.canPresent()) {
            p.dismiss(false);
            return;
        }
        CookDuoView v = p.view;
        CookDuoView lastView = p.lastView;
        long entryHandle = p.handle;
        // Set before the handover so canPresent() from here on tolerates an unsupported current
        // page and a changed dynamic function.
        p.finishing = true;
        DynamicNotchScroller dnsScroller = p.scroller;
        // onDone and onCancel capture the token and the registered view and handle, so the
        // transition can tell whether it still belongs to this session when it completes.
        PostedPanelUpdate onDone = new PostedPanelUpdate(p, token, v, lastView, entryHandle);
        PanelAction onCancel = new PanelAction(p, token, v, 0);
        NotchState2 pages = NotchPageManager.getOrCreateState(dnsScroller);
        ScrollerSession entry = NotchPageManager.findValidEntry(pages, dnsScroller, lastView, entryHandle);
        // hand over through a page transition only while nothing else moves on the scroller
        if (entry != null && entry.listener == null && dnsScroller.isAttachedToWindow()
                && !pages.scrolling && pages.entries.size() == 1
                && !pages.gesturing
                && !NotchPageManager.isCallPage(dnsScroller.getCurrentPageView())) {
            // Marks the page entry clean and installs the waiter as its listener, so a second
            // handover finds a listener and falls through to dismiss.
            entry.dirty = false;
            PreDrawWaiter transition = entry.listener = new PreDrawWaiter(pages, dnsScroller, entry, onDone, onCancel);
            NotchPageManager.mainHandler.post(transition);
            return;
        }
        // Falling back to dismiss only when the token and view are unchanged keeps this call from
        // tearing down a session other than the one it checked.
        if (token == p.sessionToken && p.view == v) {
            p.dismiss(false);
        }
    }

    /**
     * Returns "bluetooth-block" when the bluetooth view in the active native windows is shown with
     * alpha above 0.01, whatever page is current. Otherwise returns null when there is no dynamic
     * function or its name is one of the five listed, and "unsupported-current" for any other
     * function. present() refuses any non-null reason, while canPresent() lets
     * "unsupported-current" pass once handover has begun.
     */
    public static String blockReason(DynamicNotchScroller scroller) {
        NativeWindowOwner nn = MyAccesibilityService.activeNativeWindows();
        View bt = nn == null
                ? null
                : nn.views.bigLayout.findViewById(R.id.bgBluetoothNotch);
        if (bt != null && bt.isShown() && bt.getAlpha() > 0.01f) return "bluetooth-block";
        if (scroller.getCurrentDynamicFunction() == null) return null;

        String name = scroller.getCurrentDynamicFunction().name();
        if (name.equals("Blank")
                || name.equals("Quick")
                || name.equals("Weather")
                || name.equals("Music")
                || name.equals("Duo")) return null;
        return "unsupported-current";
    }

    /**
     * Plays keyframe time from to to through a linear 0-to-1 animator whose real duration is the
     * TimeWarp difference; for example 0 to 4655 lasts timing.warp(4655) - timing.warp(0) ms. Both
     * listeners carry the token, so frames and the end runnable from an older session can be
     * ignored.
     */
    public final void animateFrames(long from, long to, int token, Runnable runnable) {
        this.animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        TimeWarp timing = this.timing;
        this.animator.setDuration(timing.warp(to) - timing.warp(from));
        this.animator.setInterpolator(new LinearInterpolator());
        this.animator.addUpdateListener(new OutsideInputFrameListener(this, token, from, to));
        this.animator.addListener(new FrameEndListener(this, token, runnable));
        this.animator.start();
    }

    /**
     * Tears a session down in an order that matters: the pending callback and forced suppression
     * are released first, and the token bump invalidates every queued task before listeners,
     * receiver, window, touch guard and page entry are removed. saveIsland is passed only to the
     * resource holder.
     */
    public final void dismiss(boolean saveIsland) {
        boolean isPreview = (this.anchorRect == null);
        TapAction pending = this.pendingCallback;
        this.anchorRect = null;
        this.pendingCallback = null;
        if (pending != null) pending.run();

        if (this.forced) NotchState.suppressed = false;
        CookDuoView oldView = this.view;
        NotchController oldEvent = this.event;
        // From here every ViewTask, listener and animator callback holding the old token stops
        // acting.
        this.sessionToken++;
        // Resets the attempt count so resetTracking() below gets a fresh set of tries for a
        // leftover tracking window.
        if (oldView != null && this.trackingView != null) {
            this.trackingAttempts = 0;
        }
        resetTracking();
        this.started = false;
        this.currentFrame = null;
        this.frameTime = 0L;
        this.needsRelayout = false;
        this.lastDisplay = null;
        this.paused = false;
        this.finishing = false;
        this.cachedHandle = null;
        ValueAnimator a = this.animator;
        this.animator = null;
        // Listeners are removed before cancel() because ValueAnimator.cancel() notifies end
        // listeners, which would otherwise run the completion runnable of a session being torn
        // down.
        if (a != null) {
            a.removeAllListeners();
            a.removeAllUpdateListeners();
            a.cancel();
        }

        CookDuoView v = this.view;

        this.view = null;
        // The view is hidden unless the feature is still enabled and still allowed on the lock
        // screen; in either case it is removed from the window manager below.
        if (v != null && oldEvent != null) {
            boolean keep = oldEvent.isFeatureEnabled()
                    && CompatHelper.isWeatherVisibleOnLock(v.getContext(), oldEvent.defaultPrefs, "show_in_lockscreen");
            if (!keep) {
                v.setVisibility(View.GONE);
            }
        }
        // The 3000 ms timeout posted by finishPresent() is removed so it cannot fire on a later
        // session.
        if (v != null && this.timeoutRunnable != null) v.removeCallbacks(this.timeoutRunnable);
        this.timeoutRunnable = null;
        // Tree observer removals are done only while the observer is alive, since a dead observer
        // rejects listener changes.
        if (this.scroller != null && this.layoutListener != null && this.scroller.getViewTreeObserver().isAlive()) {
            this.scroller.getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
        }
        if (this.scroller != null && this.preDrawListener != null && this.scroller.getViewTreeObserver().isAlive()) {
            this.scroller.getViewTreeObserver().removeOnPreDrawListener(this.preDrawListener);
        }
        if (this.scroller != null && this.attachListener != null) {
            this.scroller.removeOnAttachStateChangeListener(this.attachListener);
        }

        this.layoutListener = null;
        this.preDrawListener = null;
        this.attachListener = null;
        // Exceptions from unregistering and from window removal are swallowed so the rest of the
        // teardown still runs.
        if (this.screenOffReceiver != null && this.service != null) {
            try { this.service.unregisterReceiver(this.screenOffReceiver); } catch (RuntimeException ignored) {}
        }
        this.screenOffReceiver = null;
        if (v != null && this.windowManager != null) {
            try {
                this.windowManager.removeViewImmediate(v);
            } catch (RuntimeException ignored) {
            }
        }
        // closed is checked and set under the registry lock so the guard is closed once. The
        // registry entry is removed only if the view still maps to this guard's ref, so a newer
        // attach for the same view survives. The popup dismissal and invalidation run after the
        // lock is released.
        AttachResult guard = this.touchGuard;
        if (guard != null) {
            View tgView = (View) ((WeakReference<?>) guard.viewReference).get();
            WeakHashMap<?, ?> map = NotchViewRegistry.scrollers;
            boolean alreadyClosed = false;
            boolean wasCurrent = false;
            synchronized (map) {
                if (guard.closed) {
                    alreadyClosed = true;
                } else {
                    guard.closed = true;
                    if (tgView != null && map.get(tgView) == guard.ref) {
                        map.remove(tgView);
                        wasCurrent = true;
                    }
                    NotchViewRegistry.hasEntries = !map.isEmpty();
                }
            }
            if (!alreadyClosed) {
                if (tgView != null) {
                    PopupRegistry.dismiss(tgView, guard.ref, false);
                }
                if (wasCurrent) {
                    NotchViewRegistry.invalidateView(tgView);
                }
            }
        }

        this.touchGuard = null;
        // The handle and view are cleared before unregistering, so a reentrant dismiss sees no
        // entry to remove a second time.
        if (this.handle == 0L) {
            this.lastView = null;
        } else {
            long handle = this.handle;
            CookDuoView lastView = this.lastView;
            this.handle = 0L;
            this.lastView = null;
            NotchPageManager.unregisterEntry(handle, lastView);
        }
        this.state.release(saveIsland);
        // Must be computed before current is cleared below. It mirrors the SessionOptions post
        // in present(), which is also made only when no anchor rect is set.
        boolean removeFromCurrent = (current == this) && isPreview;

        if (current == this) {
            current = null;
        }
        // Dropping these references makes hasView() false and makes canPresent() fail for any task
        // that still runs.
        this.windowManager = null;
        this.service = null;
        this.scroller = null;
        this.event = null;
        if (removeFromCurrent) {
            new Handler(Looper.getMainLooper())
                    .post(new SessionOptions(5));
        }
        // The rest replays the controller's pending event now that the overlay is gone; without a
        // controller nothing is replayed.
        if (oldEvent == null) return;

        boolean serviceEnabled = oldEvent.isFeatureEnabled();

        PhaseState phase = oldEvent.phaseState;
        // With the feature disabled the pending type and cached state are dropped without replay.
        if (!serviceEnabled) {
            phase.level = 0;
            oldEvent.cachedState = null;
            return;
        }
        BatteryState es = oldEvent.cachedState;
        oldEvent.cachedState = null;
        BatteryState currentState = oldEvent.currentState;
        // The pending type is consumed here in every path. Type 1 counts while wifiState is 1,
        // type 2 while it is 0, type 3 while charging is 1, and type 4 while it is 0.
        int type = phase.level;
        phase.level = 0;
        // the pending type only counts while the current state still matches it
        boolean validType = false;
        if (currentState != null) {
            int wifiState = currentState.wifiState;
            if (type == 1) {
                validType = wifiState == 1;
            } else if (type == 2) {
                validType = wifiState == 0;
            } else {
                int charging = currentState.charging;
                if (type == 3) validType = charging == 1;
                else validType = (type == 4) && (charging == 0);
            }
        }
        // A matching type is acted on only while the controller is not released. Example: level 2
        // with wifiState 0 is valid; if the island is visible and an alert is active,
        // vectorController.present runs again with type 2 and the cached state. Types 3 and 4 are
        // only consumed.
        if (!oldEvent.released && validType) {
            if (!oldEvent.isVisibleNow()) {
                phase.level = 0;
                oldEvent.cachedState = null;
            } else if (type < 3 && oldEvent.alertActive
                    && oldEvent.vectorController.present(oldEvent.scroller, oldEvent, type, false, false, es)) {
                oldEvent.view.getContext();
            }
        }
    }

    /**
     * Completes the opening animation for the matching session and chooses how the presentation
     * ends: anchored, forced, handover to the island for event_end_mode 1, or a 3000 ms timeout
     * task.
     */
    public final void finishPresent(int token) {
        if (token != this.sessionToken || this.view == null) return;
        // Relayout and tracking cleanup come first so the end frame is measured against the
        // settled island.
        refreshAnchor();
        resetTracking();
        CookDuoView vv = this.view;
        vv.renderState = null;
        vv.invalidate();
        // Anchored sessions show the end frame, run the pending callback once and post task 0,
        // without any snapshot or handover.
        if (this.anchorRect != null) {
            this.view.setPresentation(null, null, 0.0f, 0.0f, -1.0f, false);
            this.view.setPresentationFrame(this.layout.end);
            this.dirty = true;
            TapAction pending = this.pendingCallback;
            this.anchorRect = null;
            this.pendingCallback = null;
            if (pending != null) pending.run();
            this.view.postOnAnimation(new ViewTask(this, token, 0));
            return;
        }
        // With a snapshot, a mirror attached to the controller's view replaces the presentation.
        // If the mirror does not attach, the frame at keyframe time 4404 is drawn with anchor 1
        // and sizeOnly true. Without a snapshot, the plain end frame is shown.
        boolean hasHandle = resolveHandle() != null;
        if (hasHandle && this.view.attachMirror(this.event.view)) {
            this.view.setPresentation(null, null, 0.0f, 0.0f, -1.0f, false);
        } else if (hasHandle) {
            applyFrame(this.layout.frameAt(4404L), 1.0f, true);
        } else {
            this.view.setPresentation(null, null, 0.0f, 0.0f, -1.0f, false);
            this.view.setPresentationFrame(this.layout.end);
        }
        // The holder stays pending only if it still owns a resource that was armed and not
        // retained.
        this.state.pending = (this.state.resource != null) && !this.state.retained && this.state.armed;

        if (this.forced) {
            this.dirty = true;
            this.view.postOnAnimation(new ViewTask(this, token, 1));
            return;
        }
        boolean permitted = this.event != null && this.event.permitted;
        boolean killMode = this.manual;

        int eventEndMode = this.event == null ? 0 : this.event.defaultPrefs.getInt("event_end_mode", 0);

        boolean requestNotchFunction = eventEndMode == 1;
        // Manual sessions and controllers not permitted skip the handover and fall through to the
        // timeout.
        if (permitted && !killMode && requestNotchFunction) {
            this.dirty = true;
            NotchController controller = this.event;
            // hand the event over to the island's own content when it may show on the lock screen
            if (controller.isVisibleNow()) {
                SharedPreferences prefs = controller.defaultPrefs;
                if (prefs.getBoolean("alert_enabled", false)) {
                    CookDuoView eventView = controller.view;
                    if (CompatHelper.isWeatherVisibleOnLock(eventView.getContext(), prefs, "show_in_lockscreen")) {
                        controller.inPresentation = true;
                        eventView.setStyle(0);
                        eventView.setPresentationFrame(null);
                        FlexibleRelativeLayout container = controller.notchLayout;
                        if (container.getVisibility() == View.GONE) {
                            controller.scroller.applyPageChange(3, container, null, false);
                        }
                    }
                }
            }
            // Token and view are checked again so a session that ended during the handover gets no
            // task posted.
            if (token == this.sessionToken && this.view != null) this.view.postOnAnimation(new ViewTask(this, token, 2));
            return;
        }

        SystemClock.elapsedRealtime();
        // The timeout is kept in a field so dismiss() can remove it from the view.
        this.timeoutRunnable = new ScheduledAnimationTask(this, token, hasHandle);

        this.view.postDelayed(this.timeoutRunnable, 3000L);
    }

    /**
     * Positions a frame on the view using negative offsets of the root window X and the view's
     * on-screen Y, turning screen coordinates into view coordinates; a missing snapshot or frame
     * clears the presentation instead.
     */
    public final void applyFrame(CircleGeometry frame, float anchor, boolean sizeOnly) {
        FrameSnapshot handle = resolveHandle();
        if (this.view == null) {
            return;
        }
        if (handle == null || frame == null) {
            this.view.setPresentation(null, null, 0.0f, 0.0f, -1.0f, false);
            return;
        }

        int[] location = new int[2];
        this.view.getLocationOnScreen(location);
        CookDuoView vv = this.view;
        int windowX = AppSupport.getWindowX(vv.getRootView());
        vv.setPresentation(frame, handle, -windowX,
                -location[1], anchor, sizeOnly);
    }

    public final boolean hasView() {
        return view != null;
    }

    /**
     * Returns true only when the overlay window is added and either the opening animation has
     * started or, with animators disabled, finishPresent() has run. Every refusal returns false,
     * and once the window exists a refusal also calls dismiss() to remove it.
     */
    public final boolean present(DynamicNotchScroller scroller,
                                 NotchController controller,
                                 int kind,
                                 boolean manual,
                                 boolean forced,
                                 BatteryState st) {
        if (controller == null || !controller.isFeatureEnabled()) return false;
        // Automatic requests made while this process is the current host are parked in the static
        // pending fields instead of shown.
        if (!manual && !forced && NotchState.isCurrentHost()) {
            NotchPresenter.pendingOwner = this;
            NotchPresenter.pendingScroller = scroller;
            NotchPresenter.pendingEvent = controller;
            NotchPresenter.pendingMode = kind;
            NotchPresenter.pendingGeometry = st;
            abort();
            return false;
        }
        if (hasView()) {
            abort();
            return false;
        }

        // A leftover tracking window gets one more removal try; if it is still present, the
        // request is refused.
        if (this.trackingView != null) {
            this.trackingAttempts = 0;
            resetTracking();
            if (this.trackingView != null) {
                abort();
                return false;
            }
        }

        // Fields are assigned before the checks below so later refusals and dismiss() see this
        // request's service, scroller and controller.
        this.state.release(false);
        this.service = MyAccesibilityService.activeInstance();
        this.scroller = scroller;
        this.event = controller;
        this.manual = manual;
        this.forced = forced;
        this.dirty = false;
        if (this.service == null || scroller == null || !scroller.isAttachedToWindow()) {
            abort();
            return false;
        }
        boolean visible = manual || controller.isVisibleNow();
        if (!manual && !visible) {
            abort();
            return false;
        }
        String blockReason = blockReason(scroller);
        if (blockReason != null) {
            // rate-limited per trigger and block kind
            int reason = forced ? 0 : manual ? 1
                    : ((kind >= 1 && kind <= 4) ? kind + 1 : 6);
            boolean btBlocked = "bluetooth-block".equals(blockReason);
            long now = SystemClock.elapsedRealtime();
            int key = reason + (btBlocked ? 0 : 7);
            if (!PreconditionsFlags.flags[key]
                    || now - PreconditionsFlags.timestamps[key] >= 2000L) {
                PreconditionsFlags.flags[key] = true;
                PreconditionsFlags.timestamps[key] = now;
                String reasonName = new String[] {"resident-tap", "demo", "wifi-connect", "wifi-disconnect",
                        "power-connect", "power-disconnect", "event-other"}[reason];
            }
            return false;
        }
        this.powerManager = this.service.getSystemService(PowerManager.class);
        this.keyguardManager = this.service.getSystemService(KeyguardManager.class);
        // The screen must be interactive; a locked keyguard refuses every request except a forced
        // one.
        if (this.powerManager == null ||
                !this.powerManager.isInteractive() ||
                !forced && this.keyguardManager != null && this.keyguardManager.isKeyguardLocked()) {
            abort();
            return false;
        }
        if (!CompatHelper.isWeatherVisibleOnLock(this.service, controller.defaultPrefs, "show_in_lockscreen")) {
            abort();
            return false;
        }
        this.windowManager = (WindowManager) this.service.getSystemService("window");
        if (this.windowManager == null) {
            abort();
            return false;
        }
        // Portrait only: width above height is refused, and a display past the aspect check must
        // also be at rotation 0; rotation and the aspect flag are kept for canPresent() to compare
        // later.
        Point point = new Point();
        this.windowManager.getDefaultDisplay().getRealSize(point);
        this.wideScreen = CompatHelper.isAspectExceeded(point.x, point.y);
        this.rotation = this.windowManager.getDefaultDisplay().getRotation();
        boolean wideScreen = this.wideScreen;
        int rotation = this.rotation;
        int width = point.x;
        int height = point.y;
        if (width <= 0 || height <= 0 || width > height || wideScreen && rotation != 0) {
            abort();
            return false;
        }
        this.currentFunction = scroller.getCurrentDynamicFunction();
        View rootView = scroller.getRootView();
        GeometryHelper q = null;
        // A null layout here returns false directly, with a toast only for forced requests. The
        // kept layout has its end frame replaced by NotchKeyframes.withSize(start, 0, 0) and its
        // last flag set to true.
        if (this.anchorRect != null) {

            q = GeometryHelper.create(this.service, rootView, point.x, point.y);
            if (q == null) {
                abort();
                return false;
            }
            int alertWidth = controller.defaultPrefs.getInt("alert_width", 90);
            this.layout = q.keyframesFor(this.anchorRect.centerX(), this.anchorRect.centerY(), this.anchorRect.width(), this.anchorRect.height(), alertWidth);
            if (this.layout == null) {
                if (forced && this.service != null) {
                    Toast.makeText(this.service, "\u5f53\u524d\u5bbd\u5ea6\u6216\u5c4f\u5e55\u5b89\u5168\u533a\u57df\u4e0d\u8db3\uff0c\u8bf7\u8c03\u6574\u5c55\u5f00\u5bbd\u5ea6\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
                }
                return false;
            }
            this.layout = new NotchKeyframes(this.layout.start, this.layout.middle, NotchKeyframes.withSize(this.layout.start, 0.0f, 0.0f), this.layout.dismissible, true);
        } else {
            // With no function or the Blank function, the source is the empty collapsed icon of
            // the orientation owner; otherwise it is the real collapsed icon in the scroller's
            // root. A zero width or height means it has not been laid out yet, so the request is
            // refused.
            View source = this.currentFunction == null || "Blank".equals(this.currentFunction.toString())
                    ? AppHolder.requireOrientationOwner().views.emptySmallLayout.findViewById(R.id.collapsed_empty_iv)
                    : rootView.findViewById(R.id.collapsed_real_iv);
            if (source == null) {
                abort();
                return false;
            }
            int rectWidth = source.getWidth();
            if (rectWidth <= 0) {
                abort();
                return false;
            }
            int rectHeight = source.getHeight();
            if (rectHeight <= 0) {
                abort();
                return false;
            }
            int[] location = new int[2];
            source.getLocationOnScreen(location);
            RectF scrollerRect = new RectF();
            // The root-relative bounds replace the on-screen location when available; the
            // keyframes are centered on the icon, for example left 400 with width 280 gives
            // centerX 540.
            if (CookUtils.computeViewBoundsInRoot(source, scrollerRect)) {
                location[0] = Math.round(scrollerRect.left);
                location[1] = Math.round(scrollerRect.top);
            }
            q = GeometryHelper.create(this.service, rootView, point.x, point.y);
            if (q == null) {
                abort();
                return false;
            }
            int alertWidth = controller.defaultPrefs.getInt("alert_width", 90);
            float scale = AppHolder.toScale(alertWidth);
            this.layout = q.keyframesFor((float) location[0] + (float) rectWidth / 2.0f, (float) location[1] + (float) rectHeight / 2.0f, rectWidth, rectHeight, alertWidth);
            if (this.layout == null) {

                // Diagnostic values for a refused geometry; slots 13 to 16 are NaN and every NaN
                // or infinite value is printed as "unknown".
                float[] rawSnapshot = {
                        point.x, location[0], location[1], rectWidth, rectHeight, q.safeLeft, q.safeTop, q.safeRight, q.safeBottom, scale, q.density, q.cutoutLeft
                        , q.cutoutRight,
                        Float.NaN, Float.NaN, Float.NaN, Float.NaN};
                long secbtMs = 2000L;
                long nowMs = SystemClock.elapsedRealtime();
                long lastLogged = CookUtils.unsetTime;
                // CookUtils.unsetTime below zero counts as never logged, and otherwise this line
                // is built at most once every 2000 ms.
                if (lastLogged < 0L || nowMs - lastLogged >= secbtMs) {
                    CookUtils.unsetTime = nowMs;
                    StringBuilder logSb = new StringBuilder();
                    logSb.append("present:refused-geometry-base");
                    int slotsToLog = 17;
                    for (int i = 0; i < slotsToLog; i++) {
                        logSb.append(' ')
                                .append(CookUtils.SETTING_KEYS[i])
                                .append('=');
                        int idx = i;
                        boolean invalid = idx >= 17 || Float.isNaN(rawSnapshot[idx])
                                || Float.isInfinite(rawSnapshot[idx]);
                        if (invalid) logSb.append("unknown");
                        else logSb.append(rawSnapshot[idx]);
                    }
                    String msg = logSb.toString();
                    int maxLen = 640;
                    if (msg.length() > maxLen) msg.substring(0, maxLen - 15);
                }
                if (forced && this.service != null) {
                    Toast.makeText(this.service, (CharSequence) "\u5f53\u524d\u5bbd\u5ea6\u6216\u5c4f\u5e55\u5b89\u5168\u533a\u57df\u4e0d\u8db3\uff0c\u8bf7\u8c03\u6574\u5c55\u5f00\u5bbd\u5ea6\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }
        // The window reaches the lower bottom edge of the middle and end frames plus 8 dp.
        // Example: middle centerY 100 with height 80 gives 140, end centerY 60 with height 40
        // gives 80, and at density 3 the result is 140 + 24 = 164. A height of zero or above the
        // display is refused.
        float requiredHeight = this.layout.middle.centerY + this.layout.middle.height / 2.0f;
        requiredHeight = Math.max(requiredHeight, this.layout.end.centerY + this.layout.end.height / 2.0f);
        requiredHeight += q.density * 8.0f;
        int windowHeight = (int) Math.ceil(requiredHeight);
        if (windowHeight <= 0 || windowHeight > point.y) {
            abort();
            return false;
        }
        if (ComplexColor.loadMotionData(this.service) == null) {
            abort();
            return false;
        }
        this.view = new CookDuoView(this.service, null);
        this.view.setMode(0, true);
        this.view.setHotspotReference(this.layout);
        // Manual sessions follow live network updates, while automatic ones show the controller's
        // current state; the listener is removed again if adding the window fails.
        if (manual) {
            NetworkStateMonitor.getInstance(this.service).addListener(this.view);
        } else {
            this.view.updateStatus(controller.currentState);
        }
        CookDuoView vv = this.view;
        // The update type is passed only for automatic triggers; manual and forced sessions use 0.
        int updateType = !manual && !forced ? kind : 0;
        vv.renderState = new ColorTransition(st, vv.batteryState, updateType);
        this.view.frameTime = 0L;
        int speed = CompatHelper.getAnimationSpeed(CompatHelper.getStatusPrefs(this.service));
        this.timing = new TimeWarp(speed);
        this.frameTime = 0L;
        this.currentFrame = this.layout.frameAt(0L);
        this.started = false;
        this.trackingRemoved = false;
        CookDuoView view = this.view;
        view.frameTime = 0L;
        view.setPresentationFrame(this.currentFrame);
        WindowManager.LayoutParams wp = new WindowManager.LayoutParams(point.x, windowHeight, WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, 792, PixelFormat.TRANSLUCENT);

        // Top-left gravity at 0,0 with the full display width lets keyframe coordinates measured
        // from the screen's top-left be used unchanged inside the window.
        wp.gravity = Gravity.TOP | Gravity.LEFT;
        wp.x = 0;
        wp.y = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            CutoutCompat.setCutoutMode(wp);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SystemBridge.clearFitInsets(wp);
        }

        wp.setTitle("CookDuoEventReminder");
        try {
            this.windowManager.addView(this.view, wp);
        } catch (RuntimeException ignored) {
            if (manual) {
                NetworkStateMonitor.getInstance(this.service).removeListener(this.view);
            }
            this.view = null;
            abort();
            return false;
        }
        // Only one overlay is kept: an earlier presenter is dismissed once this window has been
        // added successfully.
        if (current != null && current != this) {
            current.dismiss(false);
        }
        current = this;
        // Made only without an anchor rect; dismiss() posts the same SessionOptions under the same
        // condition.
        if (this.anchorRect == null) {
            new Handler(Looper.getMainLooper())
                    .post(new SessionOptions(5));
        }
        if (forced) {
            NotchState.suppressed = true;
        }
        this.lastView = this.view;
        // From here on refusals call dismiss() as well, because the window is already added and
        // current points here.
        this.handle = NotchPageManager.registerEntry(scroller, this.lastView);
        if (this.handle == 0L) {
            abort();
            dismiss(false);
            return false;
        }
        if (!canPresent()) {
            abort();
            dismiss(false);
            return false;
        }
        // Captured only for non-anchored sessions whose controller has a view; resolveHandle()
        // needs this first capture before it recaptures.
        this.cachedHandle = this.anchorRect != null || this.event == null || this.event.view == null ? null : this.event.view.captureSnapshot();
        if (this.anchorRect == null) {
            try {
                this.touchGuard = NotchViewRegistry.attachNotch(scroller, this.view);
            } catch (RuntimeException ignored) {
                abort();
                dismiss(false);
                return false;
            }
            if (this.touchGuard == null) {
                abort();
                dismiss(false);
                return false;
            }
        }
        this.sessionId = kind;
        this.lastDisplay = AvatarCache.getNotchInfo(this.service);
        this.needsRelayout = false;
        // The token is bumped once here, so the layout, pre-draw, attach and screen-off listeners
        // and the animator share one new value and any task made earlier becomes stale.
        this.layoutListener = new LayoutRetryListener(this, ++this.sessionToken);
        if (scroller.getViewTreeObserver().isAlive()) {
            scroller.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
        }
        this.preDrawListener = new PreDrawRefresher(this, this.sessionToken);
        if (scroller.getViewTreeObserver().isAlive()) {
            scroller.getViewTreeObserver().addOnPreDrawListener(this.preDrawListener);
        }
        this.attachListener = new DetachRefreshListener(this, this.sessionToken);
        scroller.addOnAttachStateChangeListener(this.attachListener);
        this.screenOffReceiver = new ScreenOffReceiver(this, this.sessionToken);
        try {
            this.service.registerReceiver(this.screenOffReceiver, new IntentFilter("android.intent.action.SCREEN_OFF"));
        } catch (RuntimeException ignored) {
            this.screenOffReceiver = null;
        }
        // With animators disabled by the system, the window jumps to its end frame and
        // finishPresent() runs synchronously with the new token.
        if (!ValueAnimator.areAnimatorsEnabled()) {
            this.view.setPresentationFrame(this.layout.end);
            finishPresent(this.sessionToken);
            return true;
        }
        // Non-anchored sessions hand the view to the resource holder, unarmed, for the duration of
        // the animation.
        if (this.anchorRect == null) {
            CookDuoView held = this.view;
            this.state.release(false);
            this.state.resource = held;
            this.state.armed = false;
            this.state.pending = false;
            this.state.retained = false;
            if (held != null) {
                ViewStateTracker.startTracking(held);
            }
        }
        // Plays keyframe time 0 to 4655 and posts task 3 at the end; the 4404 frame used by
        // finishPresent() falls inside this range.
        animateFrames(0L, 4655L, this.sessionToken, new ViewTask(this, this.sessionToken, 3));
        return true;
    }

    /**
     * Rebuilds the end keyframe from the island's current width, height and position once a layout
     * change was flagged. It returns early, leaving needsRelayout set for a later retry, while the
     * collapsed icon or its root still awaits layout or orientation is busy.
     */
    public final void refreshAnchor() {
        if (!this.needsRelayout || this.layout == null || this.service == null || this.anchorRect != null) return;
        GravityMatcher info = AvatarCache.getNotchInfo(this.service);
        if (info == null) return;
        NativeWindowOwner owner = MyAccesibilityService.activeNativeWindows();
        if (owner == null || owner.service != this.service) return;
        float w;
        // A negative notch state gives a circle whose height equals its width; otherwise the saved
        // width applies, raised to the minimum width in mode 1.
        if (owner.notchState < 0) {
            w = owner.computeCircleSize();
        } else {
            int defaultWidth = owner.getNotchWidthFromConfig();
            int mode = owner.notchState;
            NotchSettings settings = owner.preferences;
            int savedWidth = ((SharedPreferences) settings.primary).getInt("notchWidth", defaultWidth);
            w = mode == 1
                    ? Math.max(savedWidth, owner.computeMinWidth())
                    : savedWidth;
        }
        float h = owner.notchState < 0 ? w : owner.computeDensityHeight();
        float anchorX = this.layout.end.centerX,
                anchorY = this.layout.end.centerY;
        RectF bounds = new RectF();
        View label = owner.views.emptySmallLayout.findViewById(R.id.collapsed_empty_iv);
        // measure only once the collapsed island has a settled layout
        if (NotchOrientation.isBusy()
                || label == null
                || label.isLayoutRequested()
                || label.getRootView().isLayoutRequested()) return;

        // Measured icon bounds give the anchor directly; failing that, the old end center is
        // shifted by how far the display info moved since the last layout; with neither, the old
        // end center stays.
        if (CookUtils.computeViewBoundsInRoot(label, bounds)) {
            anchorX = bounds.centerX();
            anchorY = h / 2.0f + bounds.top;
        } else if (this.lastDisplay != null) {
            anchorX += (float) (info.x - this.lastDisplay.x);
            CircleGeometry end = this.layout.end;
            anchorY = h / 2.0f + (end.centerY - end.height / 2.0f + info.y - this.lastDisplay.y);
        }
        float density = this.service.getResources().getDisplayMetrics().density;
        float textSize = this.service.getResources().getDisplayMetrics().scaledDensity * 14.0f;
        Paint paint = new Paint(3);
        ContextHelper.applyFont(this.service, paint);
        paint.setTextSize(textSize);
        boolean is24Hour = DateFormat.is24HourFormat(this.service);
        NotchKeyframes relayoutLayout = this.layout;
        float pendantWidth = paint.measureText(is24Hour ? "23:59" : "12:59");
        if (!(w <= 0.0f) && !(h <= 0.0f) && !(density <= 0.0f)) {
            float padding = 10.0f * density;
            float iconSize = 24.0f * density;
            // shrink padding, text and icon together when the island is too small for them
            float scale = Math.min(1.0f,
                    Math.min(w / (padding * 2.0f + pendantWidth + 8.0f * density + iconSize),
                            h / (density * 32.0f)));
            float scaledPadding = padding * scale;
            float scaledIcon = iconSize * scale;
            float halfWidth = w / 2.0f;
            // The text starts at the left edge plus scaled padding, and the icon is centered at
            // the right edge minus scaled padding and half the scaled icon; the new start frame is
            // this frame sized to 0x0.
            CircleGeometry frame = new CircleGeometry(anchorX, anchorY, w, h, anchorX - halfWidth + scaledPadding, textSize * scale,
                    halfWidth + anchorX - scaledPadding - scaledIcon / 2.0f, anchorY, scaledIcon, 1.0f, 1.0f);
            relayoutLayout = new NotchKeyframes(NotchKeyframes.withSize(frame, 0.0f, 0.0f), relayoutLayout.middle, frame,
                    relayoutLayout.dismissible, false);
        }
        // When w, h or density is not positive the layout is kept as it was, yet lastDisplay is
        // updated and the relayout flag is cleared.
        this.layout = relayoutLayout;
        this.lastDisplay = info;
        this.needsRelayout = false;
        if (this.view != null) {
            this.view.setHotspotReference(relayoutLayout);
        }
    }

    public final void abort() {
        if (this.service == null && this.event != null) this.event.view.getContext();
    }

    /**
     * Each call while fewer than four attempts were made ORs flag 16 into the saved params, tries
     * removeViewImmediate, and falls back to removeView if the view is still attached. The fields
     * are cleared and the count reset only when the view ends up detached with no parent;
     * otherwise they stay for the next call.
     */
    public final void resetTracking() {
        if (this.trackingView != null && this.trackingAttempts < 4) {
            this.trackingAttempts++;
            this.trackingRemoved = true;
            this.trackingView.setOnTouchListener(null);
            if (this.trackingManager != null && this.trackingParams != null) {
                this.trackingParams.flags |= 16;
                try {
                    trackingManager.updateViewLayout(this.trackingView, this.trackingParams);
                } catch (RuntimeException ignored) {
                }
            }
            if (this.trackingManager != null) {
                try {
                    this.trackingManager.removeViewImmediate(this.trackingView);
                } catch (RuntimeException e) {
                    if (this.trackingView.isAttachedToWindow()) {
                        try {
                            this.trackingManager.removeView(this.trackingView);
                        } catch (RuntimeException ignored) {
                        }
                    }
                }
            }

            if (!this.trackingView.isAttachedToWindow() && this.trackingView.getParent() == null) {
                this.trackingView = null;
                this.trackingParams = null;
                this.trackingManager = null;
                this.trackingAttempts = 0;
            }
        }
    }

    /**
     * A snapshot is returned only when one was captured at present and the current function's
     * code is 22. A fresh capture replaces the cache, and a null capture keeps the last one.
     */
    public final FrameSnapshot resolveHandle() {
        if (this.cachedHandle == null || this.event == null || this.event.view == null || this.currentFunction == null || this.currentFunction.code != 22) return null;
        FrameSnapshot frame = this.event.view.captureSnapshot();
        if (frame != null) this.cachedHandle = frame;
        return this.cachedHandle;
    }

    /**
     * Checked again during a session, so every condition from present() must still hold; the
     * lock-screen check runs only while a service is held.
     */
    public final boolean canPresent() {
        if (this.event == null || !this.event.isFeatureEnabled() || this.service != null && !CompatHelper.isWeatherVisibleOnLock(this.service, this.event.defaultPrefs, "show_in_lockscreen")) return false;
        // Manual sessions skip the permission check, but the service captured at present must
        // still be the active instance.
        if (!this.manual && !this.event.permitted || this.view == null || this.service == null || MyAccesibilityService.activeInstance() != this.service || this.scroller == null || !this.scroller.isAttachedToWindow()) return false;
        String blockReason = blockReason(this.scroller);

        // an unsupported page only stops a presentation that has not started handing over
        if (blockReason != null && !((this.finishing || this.paused) && "unsupported-current".equals(blockReason))) return false;

        // A changed dynamic function ends the session unless it is finishing, paused or dirty.
        if (!this.finishing && !this.paused && !this.dirty && this.scroller.getCurrentDynamicFunction() != this.currentFunction) return false;
        if (this.powerManager == null || !this.powerManager.isInteractive()) return false;

        if (!this.forced && this.keyguardManager != null && this.keyguardManager.isKeyguardLocked()) return false;
        if (this.windowManager == null) return false;

        // The rotation must still equal the one recorded at present; a display past the aspect
        // check requires both to be 0.
        boolean wideScreen = this.wideScreen;
        int rotation = this.rotation;
        int currentRotation = this.windowManager.getDefaultDisplay().getRotation();
        if (wideScreen) {
            return rotation == 0 && currentRotation == 0;
        }
        return currentRotation == rotation;
    }

}
