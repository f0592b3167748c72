/*
 * Shows and tears down the voice-assistant overlay that sits over the notch island, keeping all
 * session state in static fields driven from the main looper. onAssistantSignal filters signals by
 * settings, screen state and an exit cooldown, snapshots the island switch and posts follow-up
 * tasks. showOverlay measures the island or camera cutout, builds an edge-glow or island view and
 * hands it to attachOverlay, except in liquid mode, where attaching waits for a backdrop snapshot.
 * hideOverlay starts a timed collapse and posts a completion task. removeOverlay,
 * cancelPendingOverlay and release reset the shared fields, with overlayPhase and overlayAttached
 * tying the steps together.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.UserManager;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;
import android.widget.FrameLayout;

import com.zentenix.notchscreenview.service.MyAccesibilityService;

import cook.siri.CookVoiceAssistantAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every member is static and the class is abstract, so it is never instantiated and works as one
 * process-wide controller.
 */
public abstract class IslandOverlayController {

    private static final String TAG = "CookSiriAI";

    /**
     * True only between adding dualGlowView in attachOverlay and removeDualGlow; removeDualGlow
     * checks it to decide whether the window manager holds the glow view at all.
     */
    public static boolean dualGlowAttached;
    /**
     * Fetched from the service in showOverlay and nulled on removal or cancel, so every removal
     * path checks it for null first.
     */
    public static WindowManager windowManager;
    /**
     * Either an edge DualGlowView or an island view, and always cast to FeedbackView, so anything
     * stored here must implement it. A non-null value with overlayAttached false means built but
     * not yet on screen, as while a backdrop snapshot is pending.
     */
    public static FrameLayout overlayView;
    /**
     * Created only for the "dual" style; attachOverlay adds it to the window manager before
     * overlayView, so the main view is added after it.
     */
    public static DualGlowView dualGlowView;
    /**
     * The in-flight liquid-mode backdrop capture; cancelPendingOverlay marks it done, drops its
     * request and removes its timeout and retry callbacks.
     */
    public static BackdropCapture snapshotBackdrop;
    /**
     * Set by init and cleared by release only for the same instance; most methods return early
     * while it is null.
     */
    public static MyAccesibilityService service;
    /**
     * Set after the main view is added and cleared in removeOverlay or the showOverlay failure
     * path; most branching uses it together with overlayPhase.
     */
    public static boolean overlayAttached;
    /**
     * Uptime of the last assistant signal or preview start; isOverlayActive counts a phase-1
     * session as active for 3000 ms after it.
     */
    public static long assistantSignalTime;
    public static long edgeHideTime;
    /**
     * Only ever raised through Math.max: 8000 ms past a signal, 2904 ms past a hide and 2500 ms
     * past a removal.
     */
    public static long hideDeadline;
    /**
     * Non-fresh signals before this uptime are dropped; hideOverlay pushes it 2500 ms ahead, while
     * cancelAll and a fresh opening set it to zero.
     */
    public static long exitCooldownUntil;
    /**
     * Guards a once-per-session snapshot taken in onAssistantSignal; restoreMasterSwitch consumes
     * it and clears the flag, so a second call does nothing.
     */
    public static boolean assistantStateCaptured;
    /**
     * True when the window owner auto-hides unused islands with orientationState -2; showOverlay
     * then anchors the overlay on the camera cutout.
     */
    public static boolean masterSwitchWasOn;
    public static boolean islandEnabledBefore;
    /**
     * restoreMasterSwitch compares this with soundClockSnapshot; if it moved during the session,
     * the island switch is left untouched.
     */
    public static long soundClock;
    public static long soundClockSnapshot;
    /**
     * Set to 5 by init just before startTask is posted, and back to 0 after a successful attach or
     * in cancelAll.
     */
    public static int overlayMode;
    public static boolean previewPending;
    /**
     * Marks a preview session started by startPreview; attachOverlay skips the handoff for it, and
     * a real assistant signal promotes it to a normal session.
     */
    public static boolean previewActive;
    /**
     * Text of the current preview; an empty string silences the summon sound in attachOverlay and
     * selects the 2500 ms delay in onSettingsChanged instead of 1450 ms.
     */
    public static String pendingText;
    /**
     * Non-null asks for a follow-up after removal: removeOverlay posts resumeTask 48 ms later when
     * this or reopenPending is set. onSettingsChanged stores an empty string here.
     */
    public static String pendingCommand;
    public static boolean reopenPending;
    /**
     * Counts showOverlay retries while the hidden default island lays out; capped at three and
     * reset on success, on giving up and on any teardown.
     */
    public static int layoutRetries;
    /**
     * Posted tasks run on the main thread; the code removes a task before posting it, so at most
     * one copy of each shared task waits in the queue.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** 0=idle 1=entering 2=running 3=exiting */
    public static int overlayPhase = 0;
    /**
     * Each task is one shared instance, so removeCallbacks on the same field cancels exactly the
     * copy that was posted earlier.
     */
    public static final DeferredTask3 layoutRetryTask = new DeferredTask3(13);
    public static final DeferredTask3 startTask = new DeferredTask3(14);
    public static final DeferredTask3 handoffTask = new DeferredTask3(15);
    public static final DeferredTask3 cleanupTask = new DeferredTask3(16);
    public static final DeferredTask3 exitCooldownTask = new DeferredTask3(17);
    public static final DeferredTask3 hideDoneTask = new DeferredTask3(18);
    public static final DeferredTask3 previewTask = new DeferredTask3(19);
    public static final DeferredTask3 idleHideTask = new DeferredTask3(20);
    public static final DeferredTask3 resumeTask = new DeferredTask3(21);
    public static final DeferredTask3 restoreIslandTask = new DeferredTask3(10);

    private static final long IDLE_HIDE_MS = 420L;

    /**
     * Restarts the 420 ms timer; repeated calls push the run back rather than queueing several.
     */
    public static void scheduleIdleHide() {
        mainHandler.removeCallbacks(idleHideTask);
        mainHandler.postDelayed(idleHideTask, IDLE_HIDE_MS);
    }

    /**
     * Does nothing without a service. When no view exists it builds one from the current island
     * geometry; when one is attached it handles a repeat press. Every build failure rolls all
     * session state back to idle.
     */
    public static void showOverlay() {
        if (service == null) return;
        // A view that is built but not attached, as while a liquid snapshot is pending, skips both
        // branches, so the method returns without acting.
        if (overlayAttached || overlayView == null) {
            if (overlayAttached && overlayView != null) {
                // Second assistant press during entry: ignore (dedup).
                if (overlayPhase == 1) {
                    Log.d(TAG, "duplicate assistant signal ignored during entry");
                    return;
                }
                // Press during capsule exit is deferred.
                if (overlayPhase == 3) {
                    Log.d(TAG, "assistant signal deferred during capsule handoff");
                    return;
                }
                // Still running: quick re-press -> capsule handoff
                ((FeedbackView) overlayView).reopen();
                if (dualGlowView != null) dualGlowView.replay();
                mainHandler.removeCallbacks(handoffTask);
                mainHandler.postDelayed(handoffTask, 280L);
                return;
            }
            try {
                windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
                // Edge lighting mode
                if ("edge".equals(SiriSettings.getSiriStyle(service))) {
                    DualGlowView edgeGlow = new DualGlowView(service, previewActive, new SessionOptions(14), null);
                    overlayView = edgeGlow;
                    boolean cover = SiriSettings.getSiriPreferences(service).getBoolean("edge_hide_island", false);
                    if (cover) {
                        RectF islandBounds;
                        try {
                            // A missing island root surfaces as IllegalStateException here and is
                            // treated the same as empty bounds.
                            islandBounds = IslandSuppressor.getBackParentRect(service);
                        } catch (IllegalStateException error) {
                            Log.w(TAG, "island bounds for edge cover unavailable", error);
                            islandBounds = null;
                        }
                        MyAccesibilityService owner = service;
                        // With real island bounds an EdgeGlowView is inserted at child index 0, so
                        // it is drawn first, behind the glow's other children, and fills the
                        // parent; otherwise the island is only relaid out.
                        if (islandBounds != null && !islandBounds.isEmpty()) {
                            RectF pillBounds = getTopCenterCutoutRect(owner);
                            ServiceAction firstAction = new ServiceAction(owner, 0);
                            ServiceAction secondAction = new ServiceAction(owner, 1);
                            Context context = edgeGlow.getContext();
                            edgeGlow.addView(edgeGlow.edgeCover = new EdgeGlowView(context, islandBounds, pillBounds,
                                    firstAction, secondAction), 0, new FrameLayout.LayoutParams(-1, -1));
                        } else {
                            IslandSuppressor.relayout(owner);
                        }
                    }
                    attachOverlay();
                    // Without the cover, the island's own edge-glow window is raised after
                    // attaching; a failure there is logged and the overlay stays shown.
                    if (overlayAttached && !cover) {
                        try {
                            MyAccesibilityService owner = service;
                            EdgeGlowManager.ensureInit();
                            EdgeGlowWindow glowWindow = EdgeGlowManager.windows.get(owner);
                            if (glowWindow != null) {
                                glowWindow.raise();
                            }
                        } catch (Throwable error) {
                            Log.w(TAG, "island raise above edge glow failed", error);
                        }
                    }
                    Log.d(TAG, "overlay shown style=edge preview=" + previewActive);
                    return;
                }
                float roundness = SiriSettings.getGlassRoundness(service);
                // orbMode is only logged; the raw roundness is what reaches the view.
                boolean orbMode = roundness >= 0.5F;
                RectF currentBounds;
                RectF defaultBounds;
                boolean needExpandedSystemCover;

                boolean idleCamera;
                // idleCamera is true when the snapshot taken at signal time saw an auto-hidden
                // island; if no snapshot exists, the live window owner is checked the same way.
                if (masterSwitchWasOn) {
                    idleCamera = true;
                } else if (service != null) {
                    NativeWindowOwner owner = MyAccesibilityService.getWindowOwner();
                    idleCamera = owner != null && owner.isAutoHideUnused() && owner.orientationState == -2;
                } else {
                    idleCamera = false;
                }

                Log.d(TAG, "assistant idle handoff camera=" + idleCamera);
                // The music rectangle is read twice: with true only to test visibility here, and
                // with false as the candidate bounds below.
                RectF musicIslandBounds = IslandSuppressor.getMusicRect(service, true);
                boolean musicIslandVisible = musicIslandBounds != null && !musicIslandBounds.isEmpty();

                RectF hotspotBounds = IslandSuppressor.getSmallHotspotRect(service);
                boolean hotspotIslandVisible = hotspotBounds != null && !hotspotBounds.isEmpty();

                boolean systemHotspotActive = HotspotState.isActive(service);
                boolean hiddenSystemMusic = NotchUtils.isTypeHidden(service, 1);
                boolean hiddenSystemHotspot = NotchUtils.isTypeHidden(service, 2);
                boolean hiddenSystemInterconnect = NotchUtils.isTypeHidden(service, 3);
                boolean unhiddenSystemCollision = NotchUtils.hasUnhiddenNotification(service);
                // An expanded cover is needed when a notification is not hidden, or when music or
                // hotspot content shows while its type is not hidden. Example: music visible with
                // type 1 not hidden gives true even with no notification.
                needExpandedSystemCover = unhiddenSystemCollision
                        || (musicIslandVisible && !hiddenSystemMusic)
                        || ((hotspotIslandVisible || systemHotspotActive) && !hiddenSystemHotspot);

                RectF notificationBounds = IslandSuppressor.getNotifRect(service);
                boolean notificationIslandVisible = notificationBounds != null && !notificationBounds.isEmpty();

                // The starting bounds come from the first non-empty source, in the order music,
                // hotspot, notification; when all are empty they are scanned from the live
                // windows.
                RectF musicBounds = IslandSuppressor.getMusicRect(service, false);
                if (musicBounds != null && !musicBounds.isEmpty()) {
                    currentBounds = new RectF(musicBounds);
                } else if (hotspotIslandVisible) {
                    currentBounds = new RectF(hotspotBounds);
                } else if (notificationIslandVisible) {
                    currentBounds = new RectF(notificationBounds);
                } else {
                    currentBounds = findIslandBounds(service);
                }

                // In camera mode both rectangles become the small cutout square, and only a
                // notification collision or an active, unhidden hotspot still widens the cover.
                if (idleCamera) {
                    defaultBounds = getTopCenterCutoutRect(service);
                    currentBounds = new RectF(defaultBounds);
                    needExpandedSystemCover = unhiddenSystemCollision || (systemHotspotActive && !hiddenSystemHotspot);
                } else {
                    // Outside camera mode the default island is hidden first and its root
                    // rectangle becomes the target the overlay animates toward.
                    IslandSuppressor.suppressDefault(service);
                    defaultBounds = IslandSuppressor.getRootRect();
                }

                // An empty default rectangle usually means the hidden island has not laid out yet;
                // a relayout is forced only if its root view is still attached.
                if (!idleCamera && (defaultBounds == null || defaultBounds.isEmpty())) {
                    MyAccesibilityService owner = service;
                    IslandSuppressor.suppressDefault(owner);
                    View islandView = IslandSuppressor.islandRoot;
                    if (islandView != null && islandView.isAttachedToWindow()) {
                        IslandSuppressor.relayout(owner);
                        defaultBounds = IslandSuppressor.getRootRect();
                    } else {
                        defaultBounds = null;
                    }
                    if (defaultBounds == null || defaultBounds.isEmpty()) {
                        // Retry briefly while the hidden default island lays out.
                        if (layoutRetries < 3) {
                            layoutRetries++;
                            mainHandler.removeCallbacks(layoutRetryTask);
                            mainHandler.postDelayed(layoutRetryTask, 16L);
                            Log.d(TAG, "hidden default island awaiting layout retry=" + layoutRetries);
                            return;
                        }
                        layoutRetries = 0;
                        mainHandler.removeCallbacks(layoutRetryTask);
                        mainHandler.removeCallbacks(exitCooldownTask);
                        IslandSuppressor.restoreOriginal();
                        overlayPhase = 0;
                        notifyStateChanged();
                        restoreMasterSwitch();
                        Log.w(TAG, "real default island bounds unavailable after idle-hide retries");
                        return;
                    }
                }

                // Bounds resolved successfully; drop any pending retry state.
                layoutRetries = 0;
                mainHandler.removeCallbacks(layoutRetryTask);

                android.util.DisplayMetrics dm4 = service.getResources().getDisplayMetrics();
                float density = dm4.density;
                int screenWidthPx = dm4.widthPixels;
                // Example at density 3 and width 1080: current bounds with left at or below 3 px
                // and center below 378 px, with default bounds whose left is at or below 24 px,
                // are both treated as a transient layout and the show is abandoned.
                boolean currentTopLeft = currentBounds != null
                        && !currentBounds.isEmpty()
                        && currentBounds.left <= density
                        && currentBounds.centerX() < screenWidthPx * 0.35f;
                boolean defaultTopLeft = defaultBounds.left <= density * 8.0f
                        && defaultBounds.centerX() < screenWidthPx * 0.35f;
                if (currentTopLeft && defaultTopLeft) {
                    Log.w(TAG, "transient top-left island bounds ignored current=" + currentBounds
                            + " default=" + defaultBounds);
                    return;
                }
                // The default rectangle is shifted so the two centers line up horizontally; for
                // example, current center 540 and default 520 gives dx 20. Gaps of 1 px or less
                // are ignored.
                if (!idleCamera && currentBounds != null && !currentBounds.isEmpty()) {
                    float horizontalDelta = currentBounds.centerX() - defaultBounds.centerX();
                    if (Math.abs(horizontalDelta) > 1f) {
                        defaultBounds.offset(horizontalDelta, 0f);
                        Log.d(TAG, "default island horizontal coordinate corrected dx=" + horizontalDelta);
                    }
                }

                RectF coverBounds = CookUiHelper.computeXiaoAiCoverRect(service, previewActive);
                // The island view receives both rectangles, the cover flag, roundness and the
                // camera mode, and takes its animation geometry from them.
                SiriIslandView view = new SiriIslandView(
                        service,
                        previewActive,
                        currentBounds,
                        defaultBounds,
                        needExpandedSystemCover,
                        roundness,
                        idleCamera,
                        coverBounds,
                        new SessionOptions(14));
                overlayView = view;
                if ("dual".equals(SiriSettings.getSiriStyle(service))) {
                    // The dual glow shares the island view's config, so both views follow the same
                    // session settings.
                    dualGlowView = new DualGlowView(service, previewActive, null, view.config);
                }
                // Liquid mode waits for a backdrop snapshot before the overlay is attached.
                if (view.liquidEnabled) {
                    // overlayView stays set with overlayAttached false until the capture's
                    // callback runs; cancelPendingOverlay is what undoes this state.
                    MyAccesibilityService owner = service;
                    TaggedHolder onReady = new TaggedHolder(view, owner, false, 3);
                    BackdropCapture capture = new BackdropCapture(owner, view.hitBounds, view.coverBounds, onReady);
                    SceneTracker.mainHandler.post(new CaptureRunnable(capture, 0));
                    snapshotBackdrop = capture;
                    return;
                }
                attachOverlay();
                Log.d(TAG, "overlay shown orbMode=" + orbMode + " roundness=" + roundness
                        + " currentRect=" + currentBounds
                        + " defaultRect=" + defaultBounds
                        + " musicIslandVisible=" + musicIslandVisible
                        + " hotspotIslandVisible=" + hotspotIslandVisible
                        + " systemHotspotActive=" + systemHotspotActive
                        + " notificationIslandVisible=" + notificationIslandVisible
                        + " hiddenSystemMusic=" + hiddenSystemMusic
                        + " hiddenSystemHotspot=" + hiddenSystemHotspot
                        + " hiddenSystemInterconnect=" + hiddenSystemInterconnect
                        + " unhiddenSystemCollision=" + unhiddenSystemCollision
                        + " expandedCoverNeeded=" + needExpandedSystemCover);
                Log.d(TAG, "assistant handoff idleCamera=" + idleCamera);
                return;
            } catch (Throwable error) {
                layoutRetries = 0;
                mainHandler.removeCallbacks(layoutRetryTask);
                overlayAttached = false;
                masterSwitchWasOn = false;
                overlayPhase = 0;
                notifyStateChanged();
                previewActive = false;
                pendingText = null;
                mainHandler.removeCallbacks(previewTask);
                mainHandler.removeCallbacks(idleHideTask);
                if (overlayView != null) ((FeedbackView) overlayView).stop();
                removeDualGlow(false);
                overlayView = null;
                IslandSuppressor.restoreOriginal();
                restoreMasterSwitch();
                Log.w(TAG, "overlay add failed", error);
            }
        }
    }

    /**
     * Acts only when a built view is waiting. It adds the optional glow window and then the main
     * view, moves the phase to entering and starts animations and sound. For real sessions it arms
     * the 280 ms handoff.
     */
    public static void attachOverlay() {
        if (service != null && overlayView != null && !overlayAttached) {
            try {
                // Both windows use full-screen parameters with the display refresh-rate setting
                // applied.
                WindowManager.LayoutParams params = createLayoutParams();
                params.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
                RefreshRateManager.applyRefreshRate(service, params);
                if (dualGlowView != null) {
                    WindowManager.LayoutParams glowParams = createLayoutParams();
                    RefreshRateManager.applyRefreshRate(service, glowParams);
                    windowManager.addView(dualGlowView, glowParams);
                    dualGlowAttached = true;
                }
                windowManager.addView(((FeedbackView) overlayView).asView(), params);
                overlayAttached = true;
                NativeWindowOwner owner = MyAccesibilityService.getWindowOwner();
                if (owner != null) {
                    owner.onOverlayShown();
                }
                overlayPhase = 1;
                overlayMode = 0;
                mainHandler.removeCallbacks(startTask);
                // Preview sessions with empty text are silent; every other attach plays the summon
                // sound.
                if (previewActive) {
                    if (!"".equals(pendingText)) {
                        SummonSoundPlayer.playSummonSound(service);
                    }
                } else {
                    SummonSoundPlayer.playSummonSound(service);
                }
                ((FeedbackView) overlayView).start();
                if (dualGlowView != null) {
                    dualGlowView.start();
                }
                // Previews stay in the entering phase and never post the handoff task.
                if (previewActive) {
                    overlayPhase = 1;
                    return;
                }
                mainHandler.removeCallbacks(handoffTask);
                mainHandler.postDelayed(handoffTask, 280L);
            } catch (Throwable error) {
                // If the main view was already added it is removed immediately and the island
                // restored; otherwise only the prepared, never-shown state is cancelled.
                if (overlayAttached) {
                    removeOverlay(true, true, false);
                } else {
                    cancelPendingOverlay();
                }
                Log.w(TAG, "prepared overlay add failed", error);
            }
        }
    }

    /**
     * A built but unattached view is cancelled outright. An attached one starts collapsing once:
     * the phase-3 guard turns repeated calls during the exit into no-ops.
     */
    public static void hideOverlay() {
        if (!overlayAttached && overlayView != null) {
            cancelPendingOverlay();
            return;
        }
        Log.d(TAG, "SIRI_OVERLAY_HIDE_BEGIN");
        if (overlayAttached && overlayView != null && overlayPhase != 3) {
            overlayPhase = 3;
            mainHandler.removeCallbacks(exitCooldownTask);
            mainHandler.removeCallbacks(idleHideTask);
            mainHandler.removeCallbacks(cleanupTask);
            // Math.max keeps a longer cooldown or deadline that is already pending instead of
            // shortening it.
            exitCooldownUntil = Math.max(exitCooldownUntil, SystemClock.uptimeMillis() + 2500L);
            hideDeadline = Math.max(hideDeadline, SystemClock.uptimeMillis() + 2904L);
            restoreMasterSwitch();
            ((FeedbackView) overlayView).collapse();
            if (dualGlowView != null) {
                dualGlowView.beginExit();
            }
            mainHandler.removeCallbacks(restoreIslandTask);
            mainHandler.removeCallbacks(hideDoneTask);
            // The completion task is timed to the view's own transition length, so it fires when
            // the collapse animation ends.
            mainHandler.postDelayed(hideDoneTask, ((FeedbackView) overlayView).transitionDuration());
        }
    }

    /**
     * Stops any snapshot in progress, and if the view was never attached, discards it and returns
     * all session fields to idle. Attached overlays are left alone.
     */
    public static void cancelPendingOverlay() {
        BackdropCapture capture = snapshotBackdrop;
        if (capture != null) {
            Log.d("CookSiriBackdrop", "snapshot cancelled");
            capture.done = true;
            capture.request = null;
            Handler handler = SceneTracker.mainHandler;
            handler.removeCallbacks(capture.timeoutRunnable);
            handler.removeCallbacks(capture.retryRunnable);
            snapshotBackdrop = null;
        }
        if (!overlayAttached && overlayView != null) {
            ((FeedbackView) overlayView).stop();
            removeDualGlow(false);
            overlayView = null;
            windowManager = null;
            overlayPhase = 0;
            notifyStateChanged();
            previewActive = false;
            pendingText = null;
            mainHandler.removeCallbacks(exitCooldownTask);
            mainHandler.removeCallbacks(layoutRetryTask);
            mainHandler.removeCallbacks(previewTask);
            mainHandler.removeCallbacks(idleHideTask);
            IslandSuppressor.restoreOriginal();
            restoreMasterSwitch();
        }
    }

    /**
     * Builds a 12 dp square centered horizontally on the screen; only the chosen cutout's vertical
     * center is used, and never higher than 18 dp. Example at density 3 and width 1080 without a
     * cutout: half size 18, center y 54, giving the square 522,36 to 558,72.
     */
    public static RectF getTopCenterCutoutRect(AccessibilityService service) {
        float density = service.getResources().getDisplayMetrics().density;
        int widthPixels = service.getResources().getDisplayMetrics().widthPixels;
        Rect cutout = null;
        try {
            WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
            int sdk = Build.VERSION.SDK_INT;
            DisplayCutout displayCutout;
            // API 30 and later read the cutout from the current window metrics, API 28 and 29 from
            // the display; older versions have no cutout and use the fallback position.
            if (sdk >= 30 && wm != null) {
                WindowInsets windowInsets = wm.getCurrentWindowMetrics().getWindowInsets();
                displayCutout = windowInsets != null ? windowInsets.getDisplayCutout() : null;
            } else if (sdk >= 28) {
                Display display = service.getDisplay();
                displayCutout = display != null ? display.getCutout() : null;
            } else {
                displayCutout = null;
            }
            if (displayCutout != null) {
                // Pick the cutout closest to the horizontal screen center.
                for (Rect candidate : displayCutout.getBoundingRects()) {
                    if (candidate != null && !candidate.isEmpty()) {
                        if (cutout != null) {
                            float screenCenterX = widthPixels * 0.5F;
                            if (!(Math.abs(candidate.exactCenterX() - screenCenterX)
                                    < Math.abs(cutout.exactCenterX() - screenCenterX))) {
                                continue;
                            }
                        }
                        cutout = new Rect(candidate);
                    }
                }
            }
        } catch (Throwable error) {
            Log.w(TAG, "display cutout lookup failed; top-center fallback used", error);
        }
        PointF center = cutout != null
                ? new PointF(cutout.exactCenterX(), Math.max(cutout.exactCenterY(), 18.0F * density))
                : new PointF(widthPixels * 0.5F, 18.0F * density);
        float centerX = widthPixels * 0.5F;
        float halfSize = density * 12.0F * 0.5F;
        float centerY = Math.max(halfSize, center.y);
        return new RectF(centerX - halfSize, centerY - halfSize, centerX + halfSize, centerY + halfSize);
    }

    /**
     * Reads the user's exit delay and clamps it to 500 to 3000 ms, with 1200 as the default; for
     * example, 200 becomes 500 and 5000 becomes 3000.
     */
    public static long getExitDelayMs() {
        Context context = service;
        if (context == null) {
            return 1200L;
        }
        return Math.max(500, Math.min(3000, context.getApplicationContext()
                .getSharedPreferences("cook_siri_ai", 0).getInt("exit_delay_ms", 1200)));
    }

    /**
     * Returns the best-scoring island rectangle from two passes, one over this app's island views
     * and one over its accessibility overlay windows, merging the winners when their centers
     * nearly match. Returns null when nothing passes the size filters.
     */
    public static RectF findIslandBounds(MyAccesibilityService service) {
        float density = service.getResources().getDisplayMetrics().density;
        int widthPixels = service.getResources().getDisplayMetrics().widthPixels;
        int heightPixels = service.getResources().getDisplayMetrics().heightPixels;
        IslandSuppressor.suppressDefault(service);
        View[] views = IslandSuppressor.collectIslandViews();
        // The five base slots are always added, even when null, so the first five view entries
        // line up with them.
        WindowManager.LayoutParams[] baseParams = new WindowManager.LayoutParams[5];
        NativeWindowOwner owner = IslandSuppressor.requireOwner();
        ArrayList<WindowManager.LayoutParams> paramsList = new ArrayList<>(7);
        baseParams[0] = owner.shieldParams;
        baseParams[1] = owner.bigParams;
        baseParams[2] = owner.emptyParams;
        baseParams[3] = owner.realParams;
        baseParams[4] = owner.roundParams;
        Collections.addAll(paramsList, baseParams);
        // The charging and stopwatch windows, in the order collectIslandViews adds their roots.
        NativeScene helper = owner.featureController;
        // A window whose view is listed always gets a slot, so the indices stay paired.
        NotchBinding chargingWindow = helper != null && helper.sourceOwner != null ? helper.sourceOwner.alertPresenter.ownedWindow : null;
        if (chargingWindow != null && chargingWindow.primary != null) {
            paramsList.add((WindowManager.LayoutParams) chargingWindow.secondary);
        }
        if (helper != null && helper.stopwatchOwner != null && helper.stopwatchOwner.rootView != null) {
            paramsList.add(helper.stopwatchOwner.layoutParams);
        }
        WindowManager.LayoutParams[] allParams = paramsList.toArray(new WindowManager.LayoutParams[0]);
        RectF defaultBounds = IslandSuppressor.getRootRect();

        // Score each island view: larger area near the expected center wins.
        RectF bestViewBounds = null;
        float bestViewScore = -Float.MAX_VALUE;
        // Each attached, visible and non-transparent view is projected to screen coordinates from
        // its layout params, since the window manager does not report its position directly.
        for (int index = 0; index < views.length; index++) {
            View view = views[index];
            // views[i] is paired with allParams[i]. The list holds shield, big, empty, real and
            // rounded params, then the charging and stopwatch params only when they exist.
            WindowManager.LayoutParams params = allParams[index];
            RectF viewBounds = null;
            if (view != null && params != null && view.isAttachedToWindow()) {
                try {
                    if (view.getVisibility() == View.VISIBLE && !(view.getAlpha() <= 0.01F)) {
                        int width = view.getWidth() > 0 ? view.getWidth() : view.getMeasuredWidth();
                        int height = view.getHeight() > 0 ? view.getHeight() : view.getMeasuredHeight();
                        if (width > 0 && height > 0) {
                            int screenWidth = view.getResources().getDisplayMetrics().widthPixels;
                            int screenHeight = view.getResources().getDisplayMetrics().heightPixels;
                            // The centered branches place the view in the middle of the screen
                            // plus the offset, and the far-edge branches measure the offset from
                            // the right or bottom. Example: width 300 on a 1080 screen, centered,
                            // x 0 gives left 390.
                            int gravity = Gravity.getAbsoluteGravity(params.gravity, view.getLayoutDirection());
                            int horizontal = gravity & 7;
                            int vertical = gravity & 0x70;
                            int left;
                            if (horizontal == 1) {
                                left = (screenWidth - width) / 2 + params.x;
                            } else if (horizontal == 5) {
                                left = screenWidth - width - params.x;
                            } else {
                                left = params.x;
                            }
                            int top;
                            if (vertical == 16) {
                                top = (screenHeight - height) / 2 + params.y;
                            } else if (vertical == 80) {
                                top = screenHeight - height - params.y;
                            } else {
                                top = params.y;
                            }
                            viewBounds = new RectF(left, top, left + width, top + height);
                        }
                    }
                } catch (Throwable error) {
                    viewBounds = null;
                }
            }
            if (viewBounds != null) {
                float width = viewBounds.width();
                float height = viewBounds.height();
                float top = viewBounds.top;
                // Candidates must start between 0 and 52 dp from the top, be 70 dp wide up to the
                // screen width, and be 18 dp tall up to 45% of the screen height.
                if (!(top < 0.0F) && !(top > 52.0F * density) && !(width < 70.0F * density)) {
                    float screenWidth = widthPixels;
                    if (!(width > screenWidth) && !(height < 18.0F * density) && !(height > heightPixels * 0.45F)) {
                        float anchorX = defaultBounds == null ? screenWidth / 2.0F : defaultBounds.centerX();
                        // Area minus a penalty for horizontal distance from the anchor: 300 by 90
                        // px off by 10 px at density 3 scores 27000 minus 240, which is 26760.
                        float score = width * height - Math.abs(viewBounds.centerX() - anchorX) * density * 8.0F;
                        if (score > bestViewScore) {
                            bestViewBounds = viewBounds;
                            bestViewScore = score;
                        }
                    }
                }
            }
        }
        RectF result = bestViewBounds == null ? null : new RectF(bestViewBounds);
        // The view winner is rescored against the screen center, so the window pass below compares
        // on its own formula.
        float bestScore;
        if (result == null) {
            bestScore = -Float.MAX_VALUE;
        } else {
            float width = result.width();
            bestScore = result.height() * width - Math.abs(result.centerX() - widthPixels / 2.0F) * density * 8.0F;
        }
        try {
            List<AccessibilityWindowInfo> windows = service.getWindows();
            if (windows != null) {
                Rect rect = new Rect();
                // Window roots are always recycled in finally, including when the bounds read
                // throws.
                for (AccessibilityWindowInfo info : windows) {
                    // Only this app's accessibility overlay windows.
                    if (info != null && info.getType() == 4) {
                        AccessibilityNodeInfo root = null;
                        try {
                            root = info.getRoot();
                            CharSequence packageName = root == null ? null : root.getPackageName();
                            if (packageName != null && service.getPackageName().contentEquals(packageName)) {
                                info.getBoundsInScreen(rect);
                                int width = rect.width();
                                int height = rect.height();
                                int top = rect.top;
                                if (!(top < 0 || top > density * 52.0F || width < density * 70.0F
                                        || width > widthPixels)) {
                                    float heightF = height;
                                    if (!(heightF < density * 18.0F || heightF > heightPixels * 0.45F)) {
                                        float score = width * height
                                                - Math.abs(rect.exactCenterX() - widthPixels / 2.0F) * density * 8.0F;
                                        if (score > bestScore) {
                                            result = new RectF(rect);
                                            bestScore = score;
                                        }
                                    }
                                }
                            }
                        } finally {
                            if (root != null) {
                                root.recycle();
                            }
                        }
                    }
                }
            }
        } catch (Throwable error) {
            Log.w(TAG, "island bounds lookup failed", error);
        }
        // When both passes agree within 24 dp on both axes, their union is returned so the result
        // covers the view and its window.
        if (bestViewBounds != null && result != null) {
            float tolerance = 24.0F * density;
            if (Math.abs(bestViewBounds.centerX() - result.centerX()) <= tolerance
                    && Math.abs(bestViewBounds.centerY() - result.centerY()) <= tolerance) {
                result.union(bestViewBounds);
            }
        }
        return result;
    }

    /**
     * Entry point for every assistant signal. Passing freshOpen true lets a signal through the
     * exit cooldown. Disabled features, an idle-hide policy with no overlay and a non-interactive
     * screen all return before any state changes.
     */
    public static void onAssistantSignal(MyAccesibilityService service, boolean freshOpen) {
        Log.d(TAG, "SIRI_ASSISTANT_SIGNAL");
        if (!isEnabled(service) || !isFeatureAvailable(service)) {
            return;
        }
        if (!overlayAttached && !ActivityPolicy.shouldShowSiriWhileIdle(service)) {
            Log.d(TAG, "assistant skipped: idle-hidden Siri switch off");
            return;
        }
        PowerManager powerManager = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null && !powerManager.isInteractive()) {
            return;
        }
        boolean micIdle = false;
        // A running preview becomes a real session: preview timers and text are dropped, and an
        // island view with its island still enabled starts capturing.
        if (previewActive) {
            mainHandler.removeCallbacks(previewTask);
            previewActive = false;
            pendingText = null;
            pendingCommand = null;
            if (overlayView instanceof SiriIslandView) {
                SiriIslandView islandView = (SiriIslandView) overlayView;
                if (islandView.islandEnabled) {
                    islandView.islandEnabled = false;
                    islandView.config.startCapture();
                }
            }
            Log.d(TAG, "sound preview promoted to real assistant session");
        }
        long now = SystemClock.uptimeMillis();
        // Example: a hide at time t sets the cooldown to t plus 2500; a non-fresh signal at t plus
        // 1000 is dropped, unless voice check is on and an assistant window is on screen, which
        // makes it count as fresh.
        if (SiriConfig.isVoiceCheckEnabled() && now < exitCooldownUntil && !freshOpen
                && isAssistantWindowPresent(service)) {
            Log.d(TAG, "assistant root reappeared during exit cooldown");
            freshOpen = true;
        }
        long cooldownUntil = exitCooldownUntil;
        if (now < cooldownUntil && !freshOpen) {
            Log.d(TAG, "stale assistant window signal ignored during exit cooldown");
            return;
        }
        if (freshOpen && now < cooldownUntil) {
            exitCooldownUntil = 0L;
            Log.d(TAG, "fresh assistant opening interrupted exit cooldown");
        }
        if (DeviceInfo2.getAssistantType() == 2) {
            AssistantDetector.handler.removeCallbacks(AssistantDetector.timeoutTask);
        }
        boolean attached = overlayAttached;
        // A signal during the exit animation reverses it in place: pending resumes are cancelled,
        // the phase returns to running and the views replay, without removing and re-adding the
        // window.
        if (attached && overlayPhase == 3 && overlayView != null) {
            reopenPending = false;
            pendingCommand = null;
            assistantSignalTime = now;
            hideDeadline = Math.max(hideDeadline, now + 8000L);
            mainHandler.removeCallbacks(exitCooldownTask);
            mainHandler.removeCallbacks(hideDoneTask);
            mainHandler.removeCallbacks(restoreIslandTask);
            mainHandler.removeCallbacks(resumeTask);
            overlayPhase = 2;
            ((FeedbackView) overlayView).reopen();
            if (dualGlowView != null) {
                dualGlowView.replay();
            }
            mainHandler.removeCallbacks(handoffTask);
            mainHandler.postDelayed(handoffTask, 280L);
            mainHandler.postDelayed(exitCooldownTask, getExitDelayMs());
            Log.d(TAG, "assistant reopen retained current overlay without empty window");
            return;
        }
        // The island switch, auto-hide state and sound clock are captured only once per session,
        // before the first overlay, so restoreMasterSwitch compares against the pre-session
        // values.
        if (!attached && !assistantStateCaptured) {
            NativeWindowOwner owner = MyAccesibilityService.getWindowOwner();
            masterSwitchWasOn = owner != null && owner.isAutoHideUnused() && owner.orientationState == -2;
            islandEnabledBefore = Boolean.TRUE.equals(readIslandEnabled(service));
            soundClockSnapshot = soundClock;
            assistantStateCaptured = true;
            Log.d(TAG, "master switch captured before assistant=" + islandEnabledBefore);
        }
        if (!overlayAttached && overlayPhase != 1) {
            // micIdle becomes true only when voice check is on, the audio service exists and no
            // active recording uses the microphone source; probe errors leave it false.
            if (SiriConfig.isVoiceCheckEnabled()) {
                try {
                    AudioManager audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager != null) {
                        List<AudioRecordingConfiguration> recordings = audioManager.getActiveRecordingConfigurations();
                        boolean micInUse = false;
                        if (recordings != null) {
                            for (AudioRecordingConfiguration recording : recordings) {
                                // 1 = MediaRecorder.AudioSource.MIC
                                if (recording != null && recording.getClientAudioSource() == 1) {
                                    micInUse = true;
                                    break;
                                }
                            }
                        }
                        if (!micInUse) {
                            micIdle = true;
                        }
                    }
                } catch (Throwable ignored) {
                }
            }
            AssistantAudio.micIdle = micIdle;
        }
        // A new session enters phase 1; an attached session still entering keeps phase 1, and any
        // other attached session returns to running.
        if (!overlayAttached) {
            overlayPhase = 1;
            notifyStateChanged();
        } else if (overlayPhase != 1) {
            overlayPhase = 2;
        }
        // The deadline and exit timer are restarted from this signal, so steady signals keep
        // pushing the exit back.
        assistantSignalTime = now;
        hideDeadline = Math.max(hideDeadline, now + 8000L);
        mainHandler.removeCallbacks(exitCooldownTask);
        mainHandler.removeCallbacks(hideDoneTask);
        mainHandler.removeCallbacks(restoreIslandTask);
        mainHandler.post(new DeferredTask3(12));
        mainHandler.postDelayed(exitCooldownTask, getExitDelayMs());
    }

    /**
     * Scans every enabled accessibility service for one in this package whose class name ends with
     * the service's class suffix; a disabled manager, a null list or any exception gives false.
     */
    public static boolean isAccessibilityAuthorized(Context context) {
        if (context == null) {
            return false;
        }
        try {
            AccessibilityManager accessibilityManager =
                    (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (accessibilityManager == null || !accessibilityManager.isEnabled()) {
                return false;
            }
            List<AccessibilityServiceInfo> enabledServices =
                    accessibilityManager.getEnabledAccessibilityServiceList(-1);
            if (enabledServices == null) {
                return false;
            }
            String packageName = context.getPackageName();
            for (AccessibilityServiceInfo info : enabledServices) {
                if (info != null && info.getResolveInfo() != null && info.getResolveInfo().serviceInfo != null) {
                    String servicePackage = info.getResolveInfo().serviceInfo.packageName;
                    String serviceName = info.getResolveInfo().serviceInfo.name;
                    if (packageName.equals(servicePackage) && serviceName != null
                            && serviceName.endsWith(".service.MyAccesibilityService")) {
                        return true;
                    }
                }
            }
        } catch (Throwable error) {
            Log.w(TAG, "accessibility authorization check failed", error);
        }
        return false;
    }

    /**
     * A session still entering counts as active for up to 3000 ms after its signal, even before a
     * window is attached.
     */
    public static boolean isOverlayActive() {
        if (overlayAttached) {
            return true;
        }
        return overlayPhase == 1 && SystemClock.uptimeMillis() - assistantSignalTime < 3000L;
    }

    /**
     * Checks every window root against the known assistant packages, recycling each root; probe
     * errors return false.
     */
    public static boolean isAssistantWindowPresent(MyAccesibilityService service) {
        try {
            List<AccessibilityWindowInfo> windows = service.getWindows();
            if (windows != null) {
                for (AccessibilityWindowInfo info : windows) {
                    if (info == null) {
                        continue;
                    }
                    AccessibilityNodeInfo root = null;
                    try {
                        root = info.getRoot();
                        CharSequence packageName = root != null ? root.getPackageName() : null;
                        if (packageName != null && CookVoiceAssistantAdapter.isAssistantPackage(packageName.toString())) {
                            return true;
                        }
                    } finally {
                        if (root != null) {
                            root.recycle();
                        }
                    }
                }
            }
        } catch (Throwable error) {
            Log.w(TAG, "assistant reconnect probe failed", error);
        }
        return false;
    }

    /**
     * Devices whose brand is not supported are always reported as disabled, whatever the stored
     * preference says.
     */
    public static boolean isEnabled(Context context) {
        if (!CookVoiceAssistantAdapter.supportsCurrentBrand()) {
            return false;
        }
        return DeviceInfo2.getPrefs(context).getBoolean("enabled", false);
    }

    /**
     * Needs both a valid credential for this feature and no launcher restriction.
     */
    public static boolean isFeatureAvailable(Context context) {
        return MembershipGuard.hasValidCredential(context, "feature.siri_ai") && !CookLauncherUtils.isRestricted(context);
    }

    /**
     * Binds the service, registers the hotspot receiver, loads sounds, restores the preferred
     * assistant package and widens the service's event mask, then posts startTask with overlayMode
     * set to 5.
     */
    public static void init(MyAccesibilityService service) {
        if (!CookVoiceAssistantAdapter.supportsCurrentBrand() || service == null) {
            return;
        }
        IslandOverlayController.service = service;
        HotspotState.register(service);
        SummonSoundPlayer.ensureSoundPool(service);
        CookVoiceAssistantAdapter.restorePreferredAssistantPackage(service.getApplicationContext()
                .getSharedPreferences("cook_siri_ai", 0).getString("preferred_assistant_package", ""));
        try {
            AccessibilityServiceInfo serviceInfo = service.getServiceInfo();
            if (serviceInfo != null) {
                // TYPE_WINDOWS_CHANGED events and FLAG_RETRIEVE_INTERACTIVE_WINDOWS
                serviceInfo.eventTypes |= 0x400000;
                serviceInfo.flags |= 0x40;
                service.setServiceInfo(serviceInfo);
            }
        } catch (Throwable error) {
            Log.w(TAG, "accessibility event mask update failed", error);
        }
        // Backdrop warm-up runs only on Android 13 and later with real refraction enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && DeviceInfo2.isRealRefractionEnabled(service)) {
            SceneTracker.warmUp(service);
        }
        mainHandler.removeCallbacks(startTask);
        overlayMode = 5;
        mainHandler.post(startTask);
    }

    public static WindowManager.LayoutParams createLayoutParams() {
        // Match-parent size in both dimensions, anchored at the top-start corner, with a
        // translucent pixel format.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(-1, -1, WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, 824, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            CutoutCompat.setCutoutMode(params);
        }
        return params;
    }

    /**
     * Real sessions ignore settings changes. An attached preview refreshes in place, or is hidden
     * when the style changed; with no overlay, an empty preview starts so the new settings can be
     * seen.
     */
    public static void onSettingsChanged(Context context) {
        MyAccesibilityService current = service;
        if (context == null || current == null) {
            return;
        }
        boolean attached = overlayAttached;
        if (attached && !previewActive) {
            return;
        }
        if (attached && overlayView != null) {
            if (overlayPhase == 3) {
                // During an exit the change is recorded as a pending command, and removeOverlay
                // then posts resumeTask.
                pendingCommand = "";
                return;
            }
            // The live style is inferred from the views: an edge overlay, a separate glow window
            // for dual, otherwise glass.
            String style = overlayView instanceof DualGlowView ? "edge" : dualGlowView != null ? "dual" : "glass";
            if (!style.equals(SiriSettings.getSiriStyle(current))) {
                pendingCommand = "";
                hideOverlay();
                return;
            }
            ((FeedbackView) overlayView).setTarget(current);
            if (dualGlowView != null) {
                dualGlowView.applySettings(current);
            }
            if (overlayPhase == 2) {
                mainHandler.removeCallbacks(previewTask);
                // A running preview restarts its timer: 2500 ms for an empty preview text, 1450 ms
                // otherwise.
                mainHandler.postDelayed(previewTask, "".equals(pendingText) ? 2500L : 1450L);
            }
            return;
        }
        if (!attached) {
            startPreview("");
        }
    }

    /**
     * Before the user unlocks, the flag is read from device-protected storage. Returns null only
     * when there is no service, otherwise the stored value or false.
     */
    public static Boolean readIslandEnabled(AccessibilityService service) {
        if (service == null) {
            return null;
        }
        Context context = service;
        UserManager userManager = service.getSystemService(UserManager.class);
        if (userManager == null || !userManager.isUserUnlocked()) {
            context = service.createDeviceProtectedStorageContext();
        }
        SharedPreferences preferences = context.getSharedPreferences("mySmartPreference", 4);
        context.getSharedPreferences("time_pref_key", 0);
        context.getSharedPreferences("cook_privacy_indicator_preferences", 0);
        return preferences.getBoolean("isIslandEnabled", false);
    }

    public static void notifyStateChanged() {
        // State listeners run later on the main looper, not inside the caller.
        mainHandler.post(new SessionOptions(13));
    }

    /**
     * The field is cleared before removal, so re-entrant calls see no glow; the glow's animation
     * is stopped whether or not its window removal succeeded.
     */
    public static void removeDualGlow(boolean immediate) {
        DualGlowView glow = dualGlowView;
        dualGlowView = null;
        if (glow == null) {
            return;
        }
        if (dualGlowAttached) {
            WindowManager manager = windowManager;
            if (manager != null) {
                try {
                    if (immediate) {
                        manager.removeViewImmediate(glow);
                    } else {
                        manager.removeView(glow);
                    }
                } catch (Throwable error) {
                    Log.w(TAG, "dual edge glow remove failed", error);
                }
            }
        }
        dualGlowAttached = false;
        glow.stop();
    }

    /**
     * Runs only for the service that init bound. It cancels all timers and any pending build,
     * removes windows immediately, clears the detector state and unbinds the service.
     */
    public static void release(MyAccesibilityService service) {
        if (IslandOverlayController.service != service) {
            return;
        }
        cancelAll();
        mainHandler.removeCallbacks(hideDoneTask);
        mainHandler.removeCallbacks(restoreIslandTask);
        cancelPendingOverlay();
        if (overlayView != null) {
            ((FeedbackView) overlayView).stop();
        }
        removeOverlay(true, true, true);
        overlayPhase = 0;
        notifyStateChanged();
        AssistantDetector.handler.removeCallbacks(AssistantDetector.timeoutTask);
        synchronized (AssistantDetector.lock) {
            AssistantDetector.lastPackage = "";
        }
        IslandOverlayController.service = null;
    }

    /**
     * restoreNow restores the original island at once, while otherwise it is shown and the restore
     * task runs 32 ms later; restoreIslandState false leaves the island alone. immediate selects
     * synchronous window removal.
     */
    public static void removeOverlay(boolean restoreNow, boolean restoreIslandState, boolean immediate) {
        // With nothing attached only the island restoration is performed, with no session reset.
        if (!overlayAttached) {
            if (restoreIslandState) {
                if (restoreNow) {
                    IslandSuppressor.restoreOriginal();
                    return;
                }
                IslandSuppressor.showIsland();
                mainHandler.removeCallbacks(restoreIslandTask);
                mainHandler.postDelayed(restoreIslandTask, 32L);
            }
            return;
        }
        try {
            if (restoreIslandState && !restoreNow) {
                IslandSuppressor.showIsland();
            }
            if (windowManager != null && overlayView != null) {
                if (immediate) {
                    windowManager.removeViewImmediate(((FeedbackView) overlayView).asView());
                } else {
                    windowManager.removeView(((FeedbackView) overlayView).asView());
                }
            }
        } catch (Throwable error) {
            Log.w(TAG, "overlay remove failed", error);
        } finally {
            if (overlayView != null) {
                ((FeedbackView) overlayView).stop();
            }
            removeDualGlow(immediate);
            if (restoreIslandState && restoreNow) {
                IslandSuppressor.restoreOriginal();
            }
            overlayView = null;
            windowManager = null;
            overlayAttached = false;
            masterSwitchWasOn = false;
            overlayPhase = 0;
            notifyStateChanged();
            AssistantDetector.reset();
            hideDeadline = Math.max(hideDeadline, SystemClock.uptimeMillis() + 2500L);
            restoreMasterSwitch();
            edgeHideTime = 0L;
            previewPending = false;
            previewActive = false;
            pendingText = null;
            mainHandler.removeCallbacks(previewTask);
            layoutRetries = 0;
            mainHandler.removeCallbacks(layoutRetryTask);
            mainHandler.removeCallbacks(handoffTask);
            if (restoreIslandState && !restoreNow) {
                mainHandler.removeCallbacks(restoreIslandTask);
                mainHandler.postDelayed(restoreIslandTask, 32L);
            }
            // A reopen or command recorded during the exit is resumed 48 ms after teardown.
            if (reopenPending || pendingCommand != null) {
                mainHandler.removeCallbacks(resumeTask);
                mainHandler.postDelayed(resumeTask, 48L);
            }
            Log.d(TAG, "overlay removed");
            OverlayEvents.onOverlayRemoved();
            // The post-handoff island refresh is skipped for immediate removals, such as release
            // or a failed attach.
            if (restoreIslandState && !immediate) {
                IslandSuppressor.refreshAfterHandoff(service);
            }
        }
    }

    /**
     * Runs once per captured snapshot. It turns the island back on only if it was on before the
     * session, the sound clock did not move, and it reads as off now.
     */
    public static void restoreMasterSwitch() {
        if (!assistantStateCaptured) {
            return;
        }
        boolean wasEnabled = islandEnabledBefore;
        boolean clockChanged = soundClock != soundClockSnapshot;
        assistantStateCaptured = false;
        islandEnabledBefore = false;
        // Turn the island back on only if it was switched off during the assistant session.
        if (wasEnabled && !clockChanged) {
            MyAccesibilityService current = service;
            if (current != null && Boolean.FALSE.equals(readIslandEnabled(current))) {
                Context context = service;
                if (context == null) {
                    throw new IllegalArgumentException("context is required");
                }
                UserManager userManager = context.getSystemService(UserManager.class);
                if (userManager == null || !userManager.isUserUnlocked()) {
                    context = context.createDeviceProtectedStorageContext();
                }
                SharedPreferences preferences = context.getSharedPreferences("mySmartPreference", 4);
                context.getSharedPreferences("time_pref_key", 0);
                context.getSharedPreferences("cook_privacy_indicator_preferences", 0);
                // The write uses the same storage choice as readIslandEnabled, so the value
                // written is the one that method reads back.
                preferences.edit().putBoolean("isIslandEnabled", true).apply();
                Log.d(TAG, "transient master-off restored after assistant handoff");
            }
        }
    }

    /**
     * Saving also forces the orb and edge-glow options on; disabling cancels all pending work and
     * hides any overlay.
     */
    public static void setEnabled(Context context, boolean enabled) {
        DeviceInfo2.getPrefs(context).edit().putBoolean("enabled", enabled).putBoolean("show_orb", true)
                .putBoolean("show_edge_glow", true).apply();
        if (!enabled) {
            cancelAll();
        }
    }

    /**
     * Clears every timer, preview and pending-command field, and the hotspot receiver and sound
     * pool, then hides the overlay, so an attached session exits through its normal animation.
     */
    public static void cancelAll() {
        mainHandler.removeCallbacks(exitCooldownTask);
        mainHandler.removeCallbacks(hideDoneTask);
        mainHandler.removeCallbacks(restoreIslandTask);
        mainHandler.removeCallbacks(startTask);
        mainHandler.removeCallbacks(handoffTask);
        mainHandler.removeCallbacks(cleanupTask);
        mainHandler.removeCallbacks(layoutRetryTask);
        mainHandler.removeCallbacks(previewTask);
        mainHandler.removeCallbacks(idleHideTask);
        mainHandler.removeCallbacks(resumeTask);
        layoutRetries = 0;
        overlayMode = 0;
        edgeHideTime = 0L;
        exitCooldownUntil = 0L;
        previewPending = false;
        previewActive = false;
        pendingText = null;
        pendingCommand = null;
        reopenPending = false;
        AssistantDetector.handler.removeCallbacks(AssistantDetector.timeoutTask);
        synchronized (AssistantDetector.lock) {
            AssistantDetector.lastPackage = "";
        }
        SummonSoundPlayer.releaseSound();
        Context hotspotContext = HotspotState.context;
        if (HotspotState.registered && hotspotContext != null) {
            try {
                hotspotContext.unregisterReceiver(HotspotState.receiver);
            } catch (Throwable ignored) {
            }
        }
        HotspotState.registered = false;
        HotspotState.context = null;
        HotspotState.active = false;
        HotspotState.pending = false;
        HotspotState.lastState = -1;
        HotspotState.lastInterface = "";
        hideOverlay();
    }

    /**
     * A null text does nothing, and an empty one is a silent preview. It starts only with a bound
     * service, no attached overlay and the idle policy allowing display, entering phase 1 and
     * posting the build task.
     */
    public static void startPreview(String text) {
        if (text == null) {
            return;
        }
        MyAccesibilityService current = service;
        if (current != null && !overlayAttached && ActivityPolicy.shouldShowSiriWhileIdle(current)) {
            pendingCommand = null;
            AssistantAudio.micIdle = false;
            previewActive = true;
            pendingText = text;
            overlayPhase = 1;
            notifyStateChanged();
            assistantSignalTime = SystemClock.uptimeMillis();
            mainHandler.post(new DeferredTask3(11));
        }
    }
}
