/*
 * Places overlay windows over the display notch, setting each one's position, size, alpha and
 * touchability as the display rotates, settings change or a fixed portrait mode starts or ends.
 * All state is static, so every entry point shares the same flags, snapshots and ticket. Display
 * and settings events are coalesced onto the main handler; onDisplayChanged computes a snapshot,
 * lets transitionState choose a path and reapplies window parameters, and completeRotation commits
 * it. In fixed mode applyDisplayConfig pins windows to a portrait slot instead. One ticket lets
 * the secondary window hold a page, and bumpGeneration starts retried updateNotchState passes that
 * newer request tokens cancel.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.animation.ValueAnimator;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.customviews.RoundedClipLayout;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

import cook.display.CookOrientationRootLayout;

import java.util.ArrayList;
import java.util.Map;

/**
 * Abstract and made of static members only, so no instance is needed; the static initializer at
 * the end seeds the final fields and the starting values of enabled, gravity, transitionProgress
 * and pendingTransitionId.
 */
public abstract class NotchOrientation {
    /**
     * Display size seen while switching, with the uptime at which it last changed;
     * onDisplayChanged writes both only when the size differs, and onDisplayRotated, resetAll and
     * a disabled completeRotation clear the size.
     */
    public static ThemeConfig lastDisplaySize;
    public static long lastDisplaySizeTime;
    public static Context appContext;
    public static AccessibilityService accessibilityService;
    public static DisplayManager displayManager;
    public static SharedPreferences mainPreferences;
    public static SharedPreferences secondaryPreferences;
    /**
     * Newest snapshot from onDisplayChanged or applyDisplayConfig; completeRotation copies it into
     * currentConfig, and currentConfigOrDefault falls back to it while currentConfig is still
     * null.
     */
    public static ThemeSnapshot pendingConfig;
    public static ThemeSnapshot currentConfig;
    public static ValueAnimator openingAnimator;
    /**
     * Coalescing flags for onScreenChanged: while displayChangePending is set no second
     * ContextRunnable is posted, and force requests made meanwhile are ORed into forcePending so
     * the queued run still sees them.
     */
    public static boolean displayChangePending;
    public static boolean forcePending;
    /**
     * Set while this class pushes window parameters to WindowManager; applyLayoutSafely,
     * applyFixedLayout and onLayoutChanged return early while it is set, and applyLayoutParams
     * does not adopt an alpha change it sees during that time.
     */
    public static boolean updatingLayout;
    /**
     * Bumped by every onScreenChanged, and onDisplayChanged hands the value to its retry task.
     * retryCount counts consecutive failed snapshot computations and is reset to 0 on success or
     * on a new screen change.
     */
    public static long displayChangeCount;
    public static int retryCount;
    /**
     * Notch window position and the gravity field further down are computed by completeRotation
     * from SiriSettings.computeLayout; applyLayoutParams and isAtDefaultPosition read them for
     * every layout outside fixed mode.
     */
    public static int notchX;
    public static int notchY;
    public static int layoutPass;
    /**
     * transitioning and switching hide every window while set. switching runs from
     * onDisplayRotated until completeRotation, applyDisplayConfig or resetAll clears it;
     * onDisplayChanged clears transitioning on each call.
     */
    public static boolean transitioning;
    /**
     * scheduleRefresh posts only while scheduledTask is non-null, and refreshPosted keeps it to a
     * single post until the flag is cleared again, as resetAll does.
     */
    public static LifecycleTask scheduledTask;
    public static boolean refreshPosted;
    /**
     * Re-entrance guard for evaluateTransition: while set, evaluateGuarded refuses with outcome 3
     * and scheduleLayoutFor posts nothing.
     */
    public static boolean resolving;
    public static boolean switching;
    /**
     * Set by onSettingsChanged until its posted ContextRunnable runs; together with pendingForce
     * it merges several calls into one, and resizeCollapsedViews and isBusy treat it as a busy
     * state.
     */
    public static boolean sizeRefreshPending;
    /**
     * Guards updateNotchState inside runLayoutPass; a nested pass is reposted instead of run, and
     * onLayoutChanged ignores layout changes made while it is set.
     */
    public static boolean computing;
    /**
     * At most one layout ticket is live at a time; acquireTicket releases the old one first, and
     * every validity check compares a ticket against this field.
     */
    public static PendingLayoutRequest activeTicket;
    public static boolean pendingForce;
    /**
     * Compared with each layout's lastUpdateTime by needsResize: a layout stamped below it gets
     * its collapsed views resized, after which resizeCollapsedViews stamps it with the current
     * value. resetAll sets it back to 0.
     */
    public static long generation;
    /**
     * Incremented by bumpGeneration, acquireTicket and onServiceDisconnected; runLayoutPass runs
     * only for the latest value, so each increment makes every queued pass stale. layoutRetries
     * counts passes for the current value.
     */
    public static long requestToken;
    public static int layoutRetries;
    /**
     * Mirrors whether displayListener is registered, so setDisplayListening never registers or
     * unregisters it twice in a row.
     */
    public static boolean displayListenerRegistered;
    /**
     * Keys of the fixed-mode settings built by applyDisplayConfig: lastStateKey holds the stored
     * position and style values, lastSettingsSignature adds size and density; a change to either
     * makes the insets or the layouts be recomputed.
     */
    public static String lastStateKey;
    public static String lastSettingsSignature;
    /**
     * True while the fixed portrait mode of applyDisplayConfig is on; it turns isFixedModeLayout
     * on for every layout whose mode is neither 0 nor 4.
     */
    public static boolean fixedOrientationActive;
    public static boolean settled;
    /**
     * Fixed-mode geometry: the rotation last seen, the display size in its natural orientation (a
     * 2400x1080 display at rotation 1 gives 1080x2400) and the notch inset from
     * computeNotchGeometry.
     */
    public static int lastRotation;
    public static int portraitWidth;
    public static int portraitHeight;
    public static int insetX;
    public static int insetY;
    /**
     * Layout kept visible once a transition is done; while it is null applyLayoutParams keeps the
     * layoutMode 1 layout visible instead.
     */
    public static CookOrientationRootLayout pinnedLayout;
    /**
     * Last committed display size and the uptime at which it changed, updated by completeRotation
     * only when the size differs.
     */
    public static ThemeConfig lastConfigSize;
    public static long lastUpdateTime;
    public static int stateCounter;
    /**
     * Main-thread handler for every deferred step, so posted work from any entry point runs in
     * order on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * transitionState drives rotation transitions and ticketState the layout ticket; the static
     * initializer starts both in state 1.
     */
    public static final TransitionState transitionState;
    public static final ArrayList<CookOrientationRootLayout> layouts;
    public static final TokenState ticketState;
    /**
     * Progress of the opening animation, 1 when idle; onDisplayChanged animates from its current
     * value to 0 and completeRotation writes 0 when it commits.
     */
    public static float transitionProgress;
    /**
     * Master switch for showing windows; it is meant to change through setEnabled, which also
     * drives the overlay animation and schedules a refresh.
     */
    public static boolean enabled;
    public static int gravity;
    /**
     * Transition id passed to completeRotation, or -1 when no committed transition is waiting to
     * finish.
     */
    public static long pendingTransitionId;
    /**
     * displayListener is added and removed through setDisplayListening; preferenceListener is
     * removed from both preference files in unregisterListeners.
     */
    public static final DisplayChangeListener2 displayListener;
    public static final IslandPrefsListener preferenceListener;

    /**
     * Rewrites lp in place for one layout and leaves pushing it to the caller. Fixed-mode layouts
     * are placed in a portrait slot with animations off; others get the notch position and
     * gravity, after their saved fixed-mode parameters are restored once. Both branches hide a
     * window by writing its alpha while keeping the layout's own alpha in scale, and set
     * FLAG_NOT_TOUCHABLE (16) while the window must not take touches, recording whether the flag
     * was set before so it is only cleared when this method added it.
     */
    public static void applyLayoutParams(CookOrientationRootLayout view, WindowManager.LayoutParams lp) {
        if (isFixedModeLayout(view)) {
            // dirty marks an alpha saved by the normal branch; in fixed mode that saved value is
            // dropped and scale reset to full opacity, because this branch tracks alpha through
            // alphaCaptured and ratio instead.
            if (view.dirty) {
                view.dirty = false;
                view.scale = 1.0f;
            }
            // A layout bound to an accessibility service other than the current one stays hidden
            // even when enabled; a layout with no service counts as current.
            boolean visible = enabled && !isTransitionBlocked(view);
            if (visible) {
                AccessibilityService service = view.accessibilityService;
                if (service != null && service != AppHolder.getService()) {
                    visible = false;
                }
            }
            // scale keeps the alpha to show when visible and ratio the alpha last written here.
            // The first pass takes lp.alpha, reading a near-zero value as 1 so a window added
            // hidden still appears later; afterwards an alpha that differs from ratio, seen
            // outside applyLayoutSafely's update, is adopted as the new one. Example: captured
            // 0.8, a hide writes 0 and ratio 0, showing again writes 0.8.
            if (!view.alphaCaptured) {
                view.scale = lp.alpha > 0.0001f ? lp.alpha : 1.0f;
                view.alphaCaptured = true;
            } else if (!updatingLayout && lp.alpha != view.ratio) {
                view.scale = lp.alpha;
            }
            float alpha = visible ? view.scale : 0.0f;
            lp.alpha = alpha;
            view.ratio = alpha;
            // Windows that are hidden, show no collapsed view or are held by a ticket pass touches
            // through. On the first lock wasNotTouchable records whether the flag was already set,
            // so the unlock below clears it only when this code set it; for a layout queued in
            // ChargeIslandHelper.pendingHides nothing is recorded or cleared. -17 is the mask that
            // clears bit 16.
            if (!visible || !view.isCollapsedViewVisible() || isLayoutTicketActive(view)) {
                if (!view.touchLocked) {
                    boolean notTouchable = (lp.flags & 16) != 0;
                    boolean attached = isAttachedToFrame(view);
                    view.wasNotTouchable = notTouchable && !attached;
                    view.touchLocked = true;
                }
                lp.flags |= 16;
            } else if (view.touchLocked) {
                boolean wasNotTouchable = view.wasNotTouchable;
                boolean attached = isAttachedToFrame(view);
                if (!wasNotTouchable && !attached) {
                    lp.flags &= -17;
                }
                view.touchLocked = false;
            }
            if (isFixedModeLayout(view)) {
                int rotation = view.rotation;
                int width = portraitWidth;
                int height = portraitHeight;
                int offsetX = insetX;
                int offsetY = insetY;
                // layoutMode 3 keeps a horizontal offset of its own relative to insetX, captured
                // again whenever lp.x differs from the x this method last wrote. Example: insetX
                // 100 and lp.x 140 give offsetX 40, so the slot is computed with an inset of 140.
                if (view.layoutMode == 3) {
                    if (!view.offsetCaptured || lp.x != view.lastX) {
                        view.offsetX = lp.x - offsetX;
                        view.offsetCaptured = true;
                    }
                    offsetX += view.offsetX;
                }
                // Remember the original window parameters once, so they can be restored later
                if (!view.paramsSaved) {
                    view.paramsSaved = true;
                    // layoutDirty makes applyFixedLayout push the new parameters even when every
                    // value it compares happens to match.
                    view.layoutDirty = true;
                    // 768 is FLAG_LAYOUT_IN_SCREEN | FLAG_LAYOUT_NO_LIMITS (0x100 | 0x200); only
                    // these bits are saved because only they are forced on below and put back on
                    // restore.
                    view.savedFlags = lp.flags & 768;
                    view.savedWindowAnimations = lp.windowAnimations;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        view.savedMoveAnimation = lp.canPlayMoveAnimation();
                    }
                    view.savedWidth = lp.width;
                    view.savedHeight = lp.height;
                    view.savedRotationAnimation = lp.rotationAnimation;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        view.savedCutoutMode = lp.layoutInDisplayCutoutMode;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        view.savedFitInsetsTypes = lp.getFitInsetsTypes();
                    }
                }
                ThemeSnapshot config = currentConfigOrDefault();
                int containerWidth = view.containerWidth;
                // Container size falls back to the snapshot's display size, and to 1 when there is
                // no snapshot at all.
                if (containerWidth <= 0) {
                    containerWidth = config == null ? 1 : config.config.width;
                }
                int containerHeight = view.containerHeight;
                if (containerHeight <= 0) {
                    containerHeight = config == null ? 1 : config.config.height;
                }
                // The result is read as x, y, width and height of the slot, computed from
                // rotation, natural display size, container size and inset.
                int[] bounds = CompatHelper.computeSlotOffsets(rotation, width, height, containerWidth, containerHeight, offsetX, offsetY);
                // With Gravity.TOP | Gravity.LEFT, x and y are offsets from the top-left
                // corner.
                lp.gravity = Gravity.TOP | Gravity.LEFT;
                int x = bounds[0];
                lp.x = x;
                lp.y = bounds[1];
                lp.width = bounds[2];
                lp.height = bounds[3];
                view.lastX = x;
                // Window and move animations are turned off and rotationAnimation 3
                // (ROTATION_ANIMATION_SEAMLESS) is set so the window stays in its slot without an
                // animation. Cutout mode 1 is SHORT_EDGES and 3 is ALWAYS, the latter used from
                // Android R on.
                lp.windowAnimations = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    lp.setCanPlayMoveAnimation(false);
                }
                lp.flags |= 768;
                lp.rotationAnimation = 3;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    CompatHelper2.setCutoutMode(lp, Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? 1 : 3);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    SystemBridge.clearFitInsets(lp);
                }
            }
            // The lock screen dot offsets are added after lastX is recorded, so they shift the
            // window on both branches without being part of the slot.
            lp.x = LockScreenDotAnimator.getOffsetX(view) + lp.x;
            int y = lp.y;
            WobbleState stateFor = LockScreenDotAnimator.getStateFor(view);
            lp.y = (stateFor != null ? stateFor.offsetY : 0) + y;
            return;
        }
        // Leaving fixed mode restores the saved parameters once: layoutMode 3 returns to insetX
        // plus its captured offset, bits 768 are cleared and the saved ones ORed back, and the
        // offset is captured again the next time fixed mode starts.
        if (view.paramsSaved) {
            view.paramsSaved = false;
            if (view.layoutMode == 3) {
                lp.x = insetX + view.offsetX;
            }
            view.offsetCaptured = false;
            view.offsetX = 0;
            lp.flags = (lp.flags & -769) | view.savedFlags;
            lp.width = view.savedWidth;
            lp.height = view.savedHeight;
            lp.rotationAnimation = view.savedRotationAnimation;
            lp.windowAnimations = view.savedWindowAnimations;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                lp.setCanPlayMoveAnimation(view.savedMoveAnimation);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                CompatHelper2.setCutoutMode(lp, view.savedCutoutMode);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                lp.setFitInsetsTypes(view.savedFitInsetsTypes);
            }
        }
        ThemeSnapshot config = currentConfigOrDefault();
        if (config == null) {
            return;
        }
        // layoutMode 4 keeps its own position. Every other layout gets the shared gravity and
        // notch position, except that layoutMode 3 keeps its free axis: y in fixed landscape, x
        // otherwise. resolveOverrideWidth derives each layout's x from notchX.
        if (view.layoutMode != 4) {
            lp.gravity = gravity;
            if (isFixedLandscape(config)) {
                lp.x = CountDisplayController.resolveOverrideWidth(view, notchX);
                if (view.layoutMode != 3) {
                    lp.y = notchY;
                }
            } else {
                if (view.layoutMode != 3) {
                    lp.x = CountDisplayController.resolveOverrideWidth(view, notchX);
                }
                lp.y = notchY;
            }
            lp.x = LockScreenDotAnimator.getOffsetX(view) + lp.x;
            int y = lp.y;
            WobbleState stateFor = LockScreenDotAnimator.getStateFor(view);
            lp.y = (stateFor == null ? 0 : stateFor.offsetY) + y;
        }
        if (view.layoutMode != 4) {
            // Clears the adjust bits (-241 is ~0xF0) and sets 48, SOFT_INPUT_ADJUST_NOTHING, so
            // the keyboard neither moves nor resizes the window.
            lp.softInputMode = (lp.softInputMode & -241) | 48;
        }
        // On a landscape display, a window taller than both its width and 1.5 times the display
        // height is reset to WRAP_CONTENT (-2). Example: at 2400x1080 the threshold is max(width,
        // 1620), so a 200x1800 window is reset while 200x1500 is kept.
        if (!isFixedLandscape(config) && view.layoutMode != 4) {
            int width = config.config.width;
            int height = config.config.height;
            if (width >= height) {
                int lpWidth = lp.width;
                if (lpWidth > 0 && lp.height > Math.max(lpWidth, height * 1.5f)) {
                    lp.width = -2;
                    lp.height = -2;
                }
            }
        }
        // rotated is true when the display already reports a rotation other than the committed
        // snapshot's; -1, an unreadable rotation, never counts.
        int rotation = currentRotation();
        ThemeSnapshot current = currentConfig;
        boolean rotated = current != null && rotation >= 0 && rotation != current.config.rotation;
        boolean keepVisible = false;
        // Visible only outside transitions, rotations and switches, while enabled, not blocked by
        // the overlay, owned by the current service and with transitionState not in state 3. Once
        // the transition is done a single layout stays visible.
        if (!transitioning && !rotated && !switching && enabled && !isTransitionBlocked(view)) {
            AccessibilityService service = view.accessibilityService;
            if ((service == null || service == AppHolder.getService()) && transitionState.state != 3) {
                // Once the transition is done only the pinned layout, or else the primary one, stays visible
                if (transitionState.isDone()) {
                    CookOrientationRootLayout pinned = pinnedLayout;
                    keepVisible = pinned != null ? view == pinned : view.layoutMode == 1;
                } else {
                    keepVisible = true;
                }
            }
        }
        // Same alpha bookkeeping as the fixed branch, tracked through dirty: showing restores
        // scale, taking a newer non-trivial alpha first; the first hide saves lp.alpha, near-zero
        // read as 1. The hidden alpha is 0.0001 while enabled and a transition or switch is under
        // way, else 0; 0.0001 is not above the threshold, so this branch never saves it as the
        // layout's own alpha.
        if (keepVisible) {
            if (view.dirty) {
                if (lp.alpha > 0.0001f) {
                    view.scale = lp.alpha;
                }
                lp.alpha = view.scale;
                view.dirty = false;
            }
        } else {
            if (!view.dirty) {
                view.scale = lp.alpha > 0.0001f ? lp.alpha : 1.0f;
                view.dirty = true;
            } else if (lp.alpha > 0.0001f) {
                view.scale = lp.alpha;
            }
            lp.alpha = enabled && (transitioning || switching || transitionState.state == 3) ? 0.0001f : 0.0f;
        }
        // Touch is given back only under the visibility conditions plus no active transition, a
        // shown collapsed view and no ticket on this layout; every other case falls through to
        // setting FLAG_NOT_TOUCHABLE.
        if (!transitioning && !rotated && !switching && enabled && !isTransitionBlocked(view)) {
            AccessibilityService service = view.accessibilityService;
            if ((service == null || service == AppHolder.getService()) && !transitionState.isActive()
                    && view.isCollapsedViewVisible() && !isLayoutTicketActive(view)) {
                if (view.touchLocked) {
                    boolean wasNotTouchable = view.wasNotTouchable;
                    boolean attached = isAttachedToFrame(view);
                    if (!wasNotTouchable && !attached) {
                        lp.flags &= -17;
                    }
                    view.touchLocked = false;
                }
                return;
            }
        }
        if (!view.touchLocked) {
            boolean notTouchable = (lp.flags & 16) != 0;
            boolean attached = isAttachedToFrame(view);
            view.wasNotTouchable = notTouchable && !attached;
            view.touchLocked = true;
        }
        lp.flags |= 16;
    }

    /**
     * Reads the rotation from the primary layout's display, else from the default display of
     * appContext; returns -1 when neither is available or a RuntimeException is thrown, and
     * callers treat a negative value as unknown.
     */
    public static int currentRotation() {
        try {
            View view = findPrimaryLayout();
            if (view != null && view.getDisplay() != null) {
                return view.getDisplay().getRotation();
            }
            Context context = appContext;
            if (context != null) {
                WindowManager windowManager = (WindowManager) context.getSystemService("window");
                if (windowManager != null) {
                    return windowManager.getDefaultDisplay().getRotation();
                }
            }
        } catch (RuntimeException unused) {
        }
        return -1;
    }

    /**
     * Fixed placement applies only while fixed mode is on, and never to layoutMode 0 or 4.
     */
    public static boolean isFixedModeLayout(CookOrientationRootLayout layout) {
        return fixedOrientationActive && layout.layoutMode != 4 && layout.layoutMode != 0;
    }

    /**
     * Inverse check of the normal placement in applyLayoutParams: the animator offsets are
     * subtracted first, then x and y are compared with the notch position, ignoring the free axis
     * of layoutMode 3 as placement does. isConfigChanged treats a mismatch as a reason to force an
     * update.
     */
    public static boolean isAtDefaultPosition(CookOrientationRootLayout layout, WindowManager.LayoutParams lp) {
        if (lp.gravity != gravity) {
            return false;
        }
        int x = lp.x - LockScreenDotAnimator.getOffsetX(layout);
        WobbleState stateFor = LockScreenDotAnimator.getStateFor(layout);
        int y = lp.y - (stateFor == null ? 0 : stateFor.offsetY);
        int defaultX = CountDisplayController.resolveOverrideWidth(layout, notchX);
        if (!isFixedLandscape(currentConfigOrDefault())) {
            if (y != notchY) {
                return false;
            }
            return layout.layoutMode == 3 || x == defaultX;
        }
        if (x != defaultX) {
            return false;
        }
        return layout.layoutMode == 3 || y == notchY;
    }

    /**
     * True only when the stored accessibilityService is the current one, the screen is interactive
     * (a missing PowerManager counts as interactive), the owner reports the notch ready and
     * allowed, the boosting check fails only when both its conditions hold, and a landscape
     * display does not use VisibilityMode.Hide.
     */
    public static boolean canShowNotch(Context context, ThemeSnapshot config) {
        PowerManager powerManager;
        return context != null && AppHolder.getService() != null
                && accessibilityService == AppHolder.getService()
                && ((powerManager = (PowerManager) context.getSystemService("power")) == null || powerManager.isInteractive())
                && AppHolder.requireOrientationOwner().isNotchReady() && AppHolder.requireOrientationOwner().isNotchAllowedForApp()
                && (!AppHolder.requireOrientationOwner().isBoostingBlocked() || !AppHolder.requireOrientationOwner().preferences.migrateGameModePrefs())
                && (config.config.width <= config.config.height || AppHolder.requireOrientationOwner().computeMode() != VisibilityMode.Hide);
    }

    /**
     * Brings back the empty collapsed view only when enabled, no layout's scroller is active, no
     * ticket is live, the owner wants the notch shown, auto-hide at unused is off and no overlay
     * is attached or active.
     */
    public static void restoreUnusedNotch() {
        boolean isScrollerActive = false;
        for (CookOrientationRootLayout layout : layouts) {
            if (layout.isScrollerActive()) {
                isScrollerActive = true;
            }
        }
        if (enabled && !isScrollerActive && !isTicketActive() && AppHolder.requireOrientationOwner().shouldShowNotch()
                && !((SharedPreferences) AppHolder.requireOrientationOwner().preferences.secondary).getBoolean("key_auto_hide_at_unused", false)) {
            AppHolder.requireOrientationOwner();
            if (!IslandOverlayController.overlayAttached) {
                AppHolder.requireOrientationOwner();
                if (!IslandOverlayController.isOverlayActive()) {
                    restoreCollapsedViews();
                }
            }
        }
    }

    /**
     * Acts only on a valid, ready ticket while ticketState is in state 3. If auto-hide eligibility
     * fails or the pinned surface cannot be scheduled from the primary layout to the ticket's
     * layout, the ticket is released with a new layout pass. Otherwise the state is checked again
     * after scheduling, moved to 4, the ticket detached and its callback run before
     * bumpGeneration.
     */
    public static void onTicketActivated(PendingLayoutRequest ticket) {
        if (isTicketValid(ticket) && ticket.ready) {
            TokenState state = ticketState;
            if (state.state == 3) {
                if (!shouldAutoHide()) {
                    releaseTicket(ticket, true);
                    return;
                }
                if (!PinnedSurface.scheduleFor(findLayoutByRole(1), ticket.layout)) {
                    releaseTicket(ticket, true);
                    return;
                }
                if (state.matchesTimestamp(ticket.token) && state.state == 3) {
                    state.state = 4;
                    // afterLayout is cleared before it runs, so the callback fires at most once
                    // even if running it re-enters this class.
                    Runnable runnable = ticket.afterLayout;
                    ticket.afterLayout = null;
                    activeTicket = null;
                    if (runnable != null) {
                        runnable.run();
                    }
                    bumpGeneration();
                }
            }
        }
    }

    /**
     * Posts at most one refresh task until refreshPosted is cleared, and none while scheduledTask
     * is null.
     */
    public static void scheduleRefresh() {
        if (scheduledTask != null && !refreshPosted) {
            refreshPosted = true;
            mainHandler.post(new DeferredTask3(8));
        }
    }

    /**
     * Returns a short tag naming the first check that blocks the holder's island, or null when all
     * pass. The checks run in a fixed order, so the tag is the earliest failing reason: identity,
     * service ownership, attachment, producer epochs, orientation, readiness, lock state, page
     * ownership, unlock, leases, overlays, privacy, presentation and finally window visibility.
     */
    public static String explainBlockReason(NotchLayoutHolder holder) {
        if (!holder.gestureHelper.isCurrent()) {
            return "accepted-identity";
        }
        AccessibilityService service = holder.service;
        if (accessibilityService != service || service != AppHolder.getService()) {
            return "service";
        }
        if (holder.primaryRoot.accessibilityService != holder.service || holder.secondaryRoot.accessibilityService != holder.service) {
            return "service";
        }
        if (!layouts.contains(holder.primaryRoot) || !layouts.contains(holder.secondaryRoot) || !holder.primaryRoot.isAttachedToWindow()
                || !holder.secondaryRoot.isAttachedToWindow() || !holder.scroller.isAttachedToWindow()) {
            return "root-detached";
        }
        // A producer whose epoch no longer equals the id the holder recorded blocks the holder.
        if (holder.primaryState.epoch != holder.primaryId || holder.secondaryState.epoch != holder.secondaryId) {
            return "producer-generation";
        }
        // Both roots must still be fixed-mode layouts, and the transition generation and rotation
        // must equal the values the holder recorded.
        if (!isFixedModeLayout(holder.secondaryRoot) || !isFixedModeLayout(holder.primaryRoot)
                || holder.baseline != transitionState.generation || holder.orientation != currentRotation() || !enabled
                || transitioning || switching || transitionState.isActive()) {
            return "orientation";
        }
        if (appContext == null || !AppHolder.requireOrientationOwner().isNotchReady()) {
            return "master";
        }
        PowerManager powerManager = (PowerManager) appContext.getSystemService("power");
        KeyguardManager keyguardManager = (KeyguardManager) appContext.getSystemService("keyguard");
        // A screen that is off or a locked keyguard both give "locked"; a missing KeyguardManager
        // counts as unlocked, while a missing PowerManager blocks.
        if (powerManager == null || !powerManager.isInteractive() || (keyguardManager != null && keyguardManager.isKeyguardLocked())) {
            return "locked";
        }
        if (holder.scroller != AppHolder.getScroller() || holder.container != NotchPageManager.getSingleVisiblePage(holder.scroller)
                || (holder.sizing && holder.scroller.getCurrentPageView() != holder.container)) {
            return "page";
        }
        if (NotchPageManager.shouldSkipUpdate(holder.scroller, holder.container)) {
            return "foreign-owner";
        }
        if (NotchState.isSuppressed() || NotchState.isUnlocking()) {
            return "unlock";
        }
        if (NotchViewRegistry.isAttached(holder.scroller)) {
            return "native-lease";
        }
        AppHolder.requireOrientationOwner();
        if (IslandOverlayController.overlayAttached) {
            return "assistant";
        }
        AppHolder.requireOrientationOwner();
        if (IslandOverlayController.isOverlayActive() || IslandSuppressor.suppressed) {
            return "assistant";
        }
        if (AppHolder.requireOrientationOwner().hasPrivacyIndicator()
                || NotchPageManager.isDeviceBusy()
                || holder.secondaryRoot.isScreenLocked()) {
            return "privacy";
        }
        for (CookOrientationRootLayout layout : layouts) {
            if ((layout.layoutMode == 4 || layout.layoutMode == 3) && layout.isScrollerActive()) {
                return "presentation";
            }
        }
        if (!holder.primaryRoot.isShownOnWindow() || !holder.secondaryRoot.isShownOnWindow()) {
            return "window-hidden";
        }
        return null;
    }

    /**
     * Handles a display change outside fixed mode; when fixed mode should apply it hands over to
     * applyDisplayConfig. Otherwise it computes a snapshot, retrying while none is available,
     * updates enabled and pendingConfig, and lets transitionState decide: result 1 leaves the
     * windows alone, 2 animates transitionProgress down to 0 before its TransitionAction runs, and
     * any other value commits at once through completeRotation.
     */
    public static void onDisplayChanged(Context context, boolean force) {
        if (CompatHelper.shouldShowFixedNotchInLandscape(context)) {
            if (!fixedOrientationActive || force) {
                applyDisplayConfig(context);
            }
            return;
        }
        // With no layouts there is nothing to place; the change is dropped, not retried.
        if (layouts.isEmpty()) {
            return;
        }
        ThemeSnapshot computeNotchLayout = CallLabels.computeNotchLayout(context, findPrimaryLayout());
        // No snapshot yet: windows are disabled and reset, then the call is retried after min(250,
        // attempt*16) ms with the display change count of this call. Attempt 1 waits 16 ms and
        // attempt 12 waits 192 ms; after 12 attempts retries stop until success or a new screen
        // change resets retryCount.
        if (computeNotchLayout == null) {
            long displayGeneration = displayChangeCount;
            cancelOpeningAnimation();
            if (enabled) {
                enabled = false;
                scheduleRefresh();
            }
            resetLayouts();
            int attempt = retryCount + 1;
            retryCount = attempt;
            if (attempt <= 12) {
                mainHandler.postDelayed(new ServiceStatusTask(displayGeneration, context, force, 1), Math.min(250L, attempt * 16L));
            }
            return;
        }
        retryCount = 0;
        if (switching) {
            ThemeConfig size = lastDisplaySize;
            if (size == null || !size.equals(computeNotchLayout.config)) {
                lastDisplaySize = computeNotchLayout.config;
                lastDisplaySizeTime = SystemClock.uptimeMillis();
            }
        }
        // A missing service is taken from AppHolder here, so canShowNotch can compare it with the
        // current one.
        if (accessibilityService == null) {
            accessibilityService = AppHolder.getService();
        }
        boolean canShowNotch = canShowNotch(context, computeNotchLayout);
        boolean wasTransitioning = transitioning;
        transitioning = false;
        boolean animate = false;
        // Animation runs only when the system animator_duration_scale is above 0 and no assistant
        // overlay is attached or active; a call that finds a transition already running is not
        // animated.
        if (Settings.Global.getFloat(context.getContentResolver(), "animator_duration_scale", 1.0f) > 0.0f) {
            AppHolder.requireOrientationOwner();
            if (!IslandOverlayController.overlayAttached) {
                AppHolder.requireOrientationOwner();
                animate = !IslandOverlayController.isOverlayActive();
            }
        }
        // An update is forced by the caller, by a snapshot differing from the committed one or a
        // window out of place, or by a switch whose transition is still in state 1.
        boolean forceUpdate = force || isConfigChanged(computeNotchLayout) || (switching && transitionState.state == 1);
        int decide = transitionState.transition(computeNotchLayout.config, canShowNotch, animate && !wasTransitioning, forceUpdate);
        setEnabled(canShowNotch);
        pendingConfig = computeNotchLayout;
        if (decide != 1) {
            PendingLayoutRequest pendingLayoutRequest = activeTicket;
            // A ticket created under an older transition generation is dropped before the windows
            // are reapplied.
            if (pendingLayoutRequest != null && pendingLayoutRequest.timestamp != transitionState.generation) {
                releaseTicket(activeTicket, false);
            }
            long displayGeneration = transitionState.generation;
            cancelOpeningAnimation();
            pendingTransitionId = -1L;
            // A switch that will animate, still on this generation and in state 3 with a change
            // pending, is marked deferred.
            if (switching && animate && transitionState.matchesGeneration(displayGeneration) && transitionState.state == 3
                    && transitionState.pendingChange) {
                transitionState.deferred = true;
            }
            // Iterates over a copy so changes to layouts during the updates do not break the loop;
            // touches are cancelled before each window is placed again.
            ArrayList<CookOrientationRootLayout> copy = new ArrayList<>(layouts);
            for (CookOrientationRootLayout layout : copy) {
                layout.cancelTouchEvent();
                applyLayoutSafely(layout);
                layout.invalidate();
            }
            restoreViewSizes();
            if (decide == 2) {
                // Duration is 60 ms scaled by the remaining progress, at least 1 ms: progress 1
                // gives 60 ms, 0.5 gives 30 ms and 0 gives 1 ms.
                float progress = transitionProgress;
                startOpeningAnimation(displayGeneration, progress, 0.0f, Math.max(1L, Math.round(60.0f * progress)), false,
                        new TransitionAction(8, displayGeneration));
                return;
            }
            completeRotation(displayGeneration);
        }
    }

    /**
     * Runs evaluateTransition with resolving set, so a nested call made meanwhile returns outcome
     * 3 at once; the finally clears the flag even when evaluation throws.
     */
    public static EvaluationResult evaluateGuarded(DynamicNotchScroller scroller, FlexibleRelativeLayout target, BooleanCheck shouldContinue) {
        if (resolving) {
            return new EvaluationResult(3);
        }
        resolving = true;
        try {
            return evaluateTransition(scroller, target, shouldContinue);
        } finally {
            resolving = false;
        }
    }

    /**
     * Re-evaluates whether the notch should show; returns false when prerequisites are missing or
     * the render check fails, true otherwise. It first drops the active ticket when its service,
     * generation or page situation is stale. With no live ticket and the notch wanted, it either
     * finds the empty collapsed view already showing and refreshes the windows when needed, or
     * forces the back layout visible, restores the collapsed views and refreshes with
     * invalidation.
     */
    public static boolean updateNotchState() {
        if (appContext == null || layouts.isEmpty()) {
            return false;
        }
        DynamicNotchScroller scroller = AppHolder.getScroller();
        CookOrientationRootLayout backLayout = AppHolder.requireOrientationOwner().views.emptySmallLayout;
        View emptyView = AppHolder.requireOrientationOwner().views.emptyCollapsedLayout;
        View realView = AppHolder.requireOrientationOwner().views.realCollapsedLayout;
        if (scroller == null || backLayout == null || emptyView == null || realView == null) {
            return false;
        }
        PowerManager powerManager = (PowerManager) appContext.getSystemService("power");
        KeyguardManager keyguardManager = (KeyguardManager) appContext.getSystemService("keyguard");
        boolean presenting = false;
        // presenting is set when a layoutMode 3 or 4 window has an active scroller or the
        // secondary window is screen locked; both count against rendering.
        for (CookOrientationRootLayout layout : layouts) {
            if ((layout.layoutMode == 4 || layout.layoutMode == 3) && layout.isScrollerActive()) {
                presenting = true;
            }
            if (layout.layoutMode == 2 && layout.isScreenLocked()) {
                presenting = true;
            }
        }
        boolean scrollerReady = NotchPageManager.isStable(scroller) && scroller.isAttachedToWindow() && backLayout.isAttachedToWindow()
                && emptyView.isAttachedToWindow();
        boolean isNotchReady = AppHolder.requireOrientationOwner().isNotchReady();
        boolean autoHide = ((SharedPreferences) AppHolder.requireOrientationOwner().preferences.secondary).getBoolean("key_auto_hide_at_unused", false);
        boolean isInteractive = powerManager != null && powerManager.isInteractive();
        boolean isKeyguardLocked = keyguardManager != null && keyguardManager.isKeyguardLocked();
        boolean hideInLockscreen = ((SharedPreferences) AppHolder.requireOrientationOwner().preferences.secondary).getBoolean("key_hide_in_lockscreen", false);
        boolean hasNoVisiblePages = NotchPageManager.hasNoVisiblePages(scroller);
        boolean hasPrivacyIndicator = AppHolder.requireOrientationOwner().hasPrivacyIndicator();
        boolean modeAllowed = enabled && !transitioning && !switching && !transitionState.isActive()
                && accessibilityService == AppHolder.getService() && AppHolder.requireOrientationOwner().isModeAllowed(false);
        boolean shouldShowNotch = AppHolder.requireOrientationOwner().shouldShowNotch();
        boolean isIdle = NotchPageManager.isIdle(scroller);
        boolean shouldSkip = NotchViewRegistry.shouldSkip(scroller);
        boolean isSuppressed = NotchState.isSuppressed();
        AppHolder.requireOrientationOwner();
        boolean assistant;
        if (!IslandOverlayController.overlayAttached) {
            AppHolder.requireOrientationOwner();
            assistant = IslandOverlayController.isOverlayActive() || IslandSuppressor.suppressed;
        } else {
            assistant = true;
        }
        boolean blocked = shouldSkip || isSuppressed;
        boolean isEligibleForRender = RenderHelper.isEligibleForRender(isNotchReady, autoHide, isInteractive, isKeyguardLocked,
                hideInLockscreen, modeAllowed, shouldShowNotch, scrollerReady, hasNoVisiblePages, isIdle, presenting, blocked, assistant);
        PendingLayoutRequest ticket = activeTicket;
        // The ticket is released when its lock is not the current service, its generation is old,
        // the scroller has no visible page or is idle, or something presents or a privacy
        // indicator shows.
        if (ticket != null) {
            Object lock = ticket.lock;
            if (lock != accessibilityService || lock != AppHolder.getService()) {
                releaseTicket(ticket, false);
            } else if (ticket.timestamp != transitionState.generation) {
                releaseTicket(ticket, false);
            } else if (hasNoVisiblePages || isIdle) {
                releaseTicket(ticket, false);
            } else if (presenting || hasPrivacyIndicator) {
                releaseTicket(ticket, false);
            }
        }
        // Gate checked here apart from isEligibleForRender: a locked keyguard blocks only when
        // hide-in-lockscreen is on, and failing this gate still returns true.
        if (!isTicketActive() && isNotchReady && !autoHide && isInteractive && (!isKeyguardLocked || !hideInLockscreen)
                && !hasNoVisiblePages && !hasPrivacyIndicator) {
            if (!isEligibleForRender) {
                return false;
            }
            PinnedSurface.scheduleFor(findLayoutByRole(1), null);
            ViewGroup.LayoutParams layoutParams = backLayout.getLayoutParams();
            // A back layout without window params counts as visible; otherwise its window alpha
            // must exceed 0.01.
            boolean visibleAlpha = !(layoutParams instanceof WindowManager.LayoutParams)
                    || ((WindowManager.LayoutParams) layoutParams).alpha > 0.01f;
            CookOrientationRootLayout secondary = findLayoutByRole(2);
            // emptyShown needs the empty view fully opaque, the real view transparent and the back
            // layout visible, opaque and shown with a visible window.
            boolean emptyShown = emptyView.getVisibility() == View.VISIBLE && emptyView.getAlpha() >= 0.99f && realView.getAlpha() <= 0.01f
                    && backLayout.getVisibility() == View.VISIBLE && backLayout.getAlpha() > 0.01f && backLayout.isShown() && visibleAlpha;
            boolean wasPinned = pinnedLayout != null;
            pinnedLayout = null;
            // Already showing: states go to 0, and a primary back layout whose window ignores
            // touches is marked touchLocked with wasNotTouchable false, so the next pass clears
            // the flag. Windows are refreshed only when a pin was dropped or the touch states call
            // for it; otherwise the method falls through to true without a refresh.
            if (emptyShown) {
                AppHolder.requireOrientationOwner().setOrientationState(0);
                AppHolder.requireOrientationOwner().setOrientation(0);
                CookOrientationRootLayout primary = findLayoutByRole(1);
                if (primary == backLayout && isNotFocusable(backLayout)) {
                    primary.wasNotTouchable = false;
                    primary.touchLocked = true;
                }
                if (wasPinned || isNotFocusable(backLayout) || !isNotFocusable(secondary)) {
                    refreshLayouts(false);
                    return true;
                }
            } else {
                // Not showing: the back layout is forced visible and opaque; a primary back layout
                // whose window is hidden gets scale 1 and dirty, so applyLayoutParams shows it
                // again at full alpha.
                if (backLayout.getVisibility() != View.VISIBLE) {
                    backLayout.setVisibility(View.VISIBLE);
                }
                if (backLayout.getAlpha() < 0.99f) {
                    backLayout.setAlpha(1.0f);
                }
                if (!visibleAlpha && backLayout == findLayoutByRole(1)) {
                    backLayout.scale = 1.0f;
                    backLayout.dirty = true;
                }
                restoreCollapsedViews();
                CookOrientationRootLayout primary = findLayoutByRole(1);
                if (primary == backLayout && isNotFocusable(backLayout)) {
                    primary.wasNotTouchable = false;
                    primary.touchLocked = true;
                }
                refreshLayouts(true);
            }
        }
        return true;
    }

    /**
     * Prefers a shown layoutMode 1 window, then any shown window, then the first layout; null only
     * when there are no layouts.
     */
    public static CookOrientationRootLayout findPrimaryLayout() {
        for (CookOrientationRootLayout layout : layouts) {
            if (layout.isShownOnWindow() && layout.layoutMode == 1) {
                return layout;
            }
        }
        for (CookOrientationRootLayout layout : layouts) {
            if (layout.isShownOnWindow()) {
                return layout;
            }
        }
        if (layouts.isEmpty()) {
            return null;
        }
        return layouts.get(0);
    }

    /**
     * Stops display listening and removes the preference listener from both files, then forgets
     * the managers; a second call finds them null and does nothing more.
     */
    public static void unregisterListeners() {
        setDisplayListening(false);
        SharedPreferences sharedPreferences = mainPreferences;
        IslandPrefsListener listener = preferenceListener;
        if (sharedPreferences != null) {
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
        }
        SharedPreferences sharedPreferences2 = secondaryPreferences;
        if (sharedPreferences2 != null) {
            sharedPreferences2.unregisterOnSharedPreferenceChangeListener(listener);
        }
        displayManager = null;
        mainPreferences = null;
        secondaryPreferences = null;
    }

    /**
     * Tears down shared state: releases the ticket, drops each layout's geometry entry (counting
     * those discarded with work pending), clears schedulers, haptics and view-state queues and the
     * callbacks of their handlers and this class's own, then empties layouts and resets context,
     * service, snapshots and flags. Fields such as fixedOrientationActive, enabled and
     * requestToken keep their values.
     */
    public static void resetAll() {
        if (activeTicket != null) {
            releaseTicket(activeTicket, false);
        }
        ArrayList<CookOrientationRootLayout> copy = new ArrayList<>(layouts);
        for (CookOrientationRootLayout layout : copy) {
            GeometryEntry entry = GeometryRegistry.entries.remove(layout);
            if (entry != null && entry.pending != null) {
                GeometryRegistry.discardedCount += 1L;
            }
            layout.scheduler.clear();
            layout.cancelPendingDraw();
        }
        Haptics.mainHandler.removeCallbacksAndMessages(null);
        Haptics.clearAll();
        Haptics.pendingQueue.clear();
        Haptics.lastTimestamp = 0L;
        HapticRequest request = Haptics.pendingRequest;
        request.target = null;
        request.active = false;
        request.timestamp = 0L;
        ViewStateTracker.version += 1L;
        ViewStateTracker.pending = false;
        ViewStateTracker.cancelPending();
        ViewStateTracker.tokenByView.clear();
        ViewStateTracker.pendingByTarget.clear();
        ViewStateTracker.currentTarget.clear();
        ViewStateTracker.mainHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        layouts.clear();
        appContext = null;
        accessibilityService = null;
        currentConfig = null;
        pendingConfig = null;
        displayChangePending = false;
        sizeRefreshPending = false;
        refreshPosted = false;
        forcePending = false;
        switching = false;
        transitioning = false;
        pendingForce = false;
        generation = 0L;
        lastStateKey = null;
        lastSettingsSignature = null;
        lastDisplaySize = null;
    }

    /**
     * Sizes one layout's collapsed view to the notch size. It skips a view of the current service
     * that has a size animation or while notchState is negative, hands stale layouts to
     * resizeCollapsedViews, lets a ready CountDisplayController lay out the secondary window, and
     * otherwise writes layout params for one of three cases: a Duo island on the secondary window,
     * a fixed-mode layout, or the normal case.
     */
    public static void updateCollapsedSize(CookOrientationRootLayout layout) {
        ThemeSnapshot config = currentConfigOrDefault();
        if (config == null) {
            return;
        }
        NativeWindowOwner owner = AppHolder.requireOrientationOwner();
        View view = layout.findViewByName(layout.layoutMode == 1 ? "collapsed_empty_iv" : "collapsed_real_iv");
        if (layout.accessibilityService == owner.service && view != null && (SizeAnimator.findFor(view) != null || owner.notchState < 0)) {
            return;
        }
        if (needsResize(layout, owner)) {
            resizeCollapsedViews(layout, config, owner);
            return;
        }
        DynamicNotchScroller scroller = AppHolder.getScroller();
        int height = config.notchHeight;
        int width = config.notchWidth;
        if (layout.layoutMode == 2) {
            // In notchState 1 the secondary window is at least the owner's minimum width; an
            // explicit controller width overrides that unless the controller is paused.
            int targetWidth = owner.notchState == 1 ? Math.max(width, owner.computeMinWidth()) : width;
            CountDisplayController controller = (CountDisplayController) CountDisplayController.geometryWriters.get(layout);
            if (controller != null && controller.isReadyToShow() && controller.isLayoutValid()) {
                if (controller.explicitWidth && !controller.paused) {
                    targetWidth = controller.settings.getNotchWidth(controller.scaleConfig.width);
                }
                LayoutSpec spec = controller.planLayout(targetWidth, height);
                if (spec != null && controller.applyLayout(spec) != null) {
                    controller.resizeViews(spec.start, spec.end);
                    return;
                }
            }
        }
        ThemeConfig displayConfig = config.config;
        int displayWidth = displayConfig.width;
        // Duo case: width is capped by the portrait width in fixed mode or the display width
        // otherwise, and unless tryReuse handles the view, the real layout is padded by _4sdp on
        // both axes. Example: width 300, height 90 and padding 8 give 300x90 and 308x98.
        if (layout.layoutMode == 2 && scroller != null && scroller.getCurrentDynamicFunction() == IslandType.Duo
                && (NotchViewRegistry.isFullyShown(scroller) || !NotchPageManager.isIdle(scroller) && !NotchViewRegistry.isAttached(scroller))) {
            View realView = owner.views.realCollapsedLayout;
            int min = Math.min(owner.notchState == 1 ? Math.max(width, owner.computeMinWidth()) : width,
                    fixedOrientationActive ? portraitWidth : displayWidth);
            if (view == null || !ViewHelperCache.tryReuse(view, min, height)) {
                if (view != null && view.getLayoutParams() != null) {
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    if (layoutParams.width != min || layoutParams.height != height) {
                        layoutParams.width = min;
                        layoutParams.height = height;
                        view.setLayoutParams(layoutParams);
                    }
                }
                if (realView != null && realView.getLayoutParams() != null) {
                    int padding = appContext.getResources().getDimensionPixelSize(com.telrevia.cook.R.dimen._4sdp);
                    ViewGroup.LayoutParams layoutParams = realView.getLayoutParams();
                    int paddedWidth = min + padding;
                    if (layoutParams.width != paddedWidth || layoutParams.height != height + padding) {
                        layoutParams.width = paddedWidth;
                        layoutParams.height = height + padding;
                        realView.setLayoutParams(layoutParams);
                    }
                }
            }
        } else if (isFixedModeLayout(layout)) {
            // Fixed mode caps width at the portrait width; a secondary view is resized only while
            // it is taller than wide, so a landscape-shaped view is left alone.
            View collapsed = layout.findViewByName(layout.layoutMode == 1 ? "collapsed_empty_iv" : "collapsed_real_iv");
            if (collapsed != null && collapsed.getLayoutParams() != null) {
                ViewGroup.LayoutParams layoutParams = collapsed.getLayoutParams();
                int min = Math.min(width, portraitWidth);
                if (layout.layoutMode != 1) {
                    int lpWidth = layoutParams.width;
                    if (lpWidth <= 0 || layoutParams.height <= lpWidth) {
                        return;
                    }
                }
                if (!ViewHelperCache.tryReuse(collapsed, min, height) && (layoutParams.width != min || layoutParams.height != height)) {
                    layoutParams.width = min;
                    layoutParams.height = height;
                    collapsed.setLayoutParams(layoutParams);
                }
            }
        } else {
            View collapsed = layout.findViewByName(layout.layoutMode == 1 ? "collapsed_empty_iv" : "collapsed_real_iv");
            if (collapsed == null) {
                return;
            }
            ViewGroup.LayoutParams layoutParams = collapsed.getLayoutParams();
            if (layoutParams == null) {
                return;
            }
            boolean primary = layout.layoutMode == 1;
            // Fixed landscape: the primary view gets the notch size with axes swapped, capped by
            // the display; a secondary view only has its axes swapped when wider than tall.
            // Example: notch 300x90 on a 2400x1080 display gives the primary 90x300.
            if (isFixedLandscape(config)) {
                int newWidth = layoutParams.width;
                int newHeight = layoutParams.height;
                if (primary) {
                    newWidth = Math.min(height, displayWidth);
                    newHeight = Math.min(width, displayConfig.height);
                } else if (newWidth > 0 && newHeight > 0 && newWidth > newHeight) {
                    int swap = newHeight;
                    newHeight = newWidth;
                    newWidth = swap;
                }
                if ((!primary || !ViewHelperCache.tryReuse(collapsed, newWidth, newHeight))
                        && (layoutParams.width != newWidth || layoutParams.height != newHeight)) {
                    layoutParams.width = newWidth;
                    layoutParams.height = newHeight;
                    collapsed.setLayoutParams(layoutParams);
                }
            } else {
                // A secondary view is changed only when the notch is at least as wide as tall and
                // the view is taller than both its width and 1.5 times the notch height; it then
                // gets at least the owner's minimum width, capped by the display width.
                if (!primary) {
                    if (width < height) {
                        return;
                    }
                    int lpWidth = layoutParams.width;
                    if (lpWidth <= 0 || !(layoutParams.height > Math.max(lpWidth, height * 1.5f))) {
                        return;
                    }
                }
                int min = Math.min(!primary ? Math.max(width, AppHolder.requireOrientationOwner().computeMinWidth()) : width, displayWidth);
                if (!ViewHelperCache.tryReuse(collapsed, min, height) && (layoutParams.width != min || layoutParams.height != height)) {
                    layoutParams.width = min;
                    layoutParams.height = height;
                    collapsed.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * Entry point for display changes from any thread; off the main thread it reposts itself with
     * the application context. Fixed mode goes to applyDisplayConfig; otherwise it starts display
     * listening, leaves fixed mode if needed, starts a rotation switch when the display already
     * turned, and coalesces the rest into one posted ContextRunnable.
     */
    public static void onScreenChanged(Context context, boolean force) {
        if (context == null) {
            return;
        }
        Context applicationContext = context.getApplicationContext();
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new ToggleTask(1, applicationContext, force));
            return;
        }
        if (CompatHelper.shouldShowFixedNotchInLandscape(applicationContext)) {
            if (!fixedOrientationActive || force) {
                applyDisplayConfig(applicationContext);
            }
            return;
        }
        setDisplayListening(true);
        // Leaving fixed mode: the island is dismissed, alpha capture restarts so each window reads
        // its alpha again, the windows are reset and both snapshots dropped so the next change
        // counts as new, then every layout is laid out again.
        if (fixedOrientationActive) {
            NotchUtils.dismissIsland(null, null);
            fixedOrientationActive = false;
            for (CookOrientationRootLayout layout : layouts) {
                layout.alphaCaptured = false;
            }
            resetLayouts();
            currentConfig = null;
            pendingConfig = null;
            for (CookOrientationRootLayout layout : layouts) {
                layout.requestLayout();
                layout.invalidate();
            }
        }
        if (currentConfig != null) {
            int rotation = currentRotation();
            if (rotation >= 0 && rotation != currentConfig.config.rotation) {
                onDisplayRotated();
            }
        }
        displayChangeCount++;
        retryCount = 0;
        // Force requests are ORed, so one forced call among several coalesced ones still forces
        // the update.
        forcePending = force | forcePending;
        if (!displayChangePending) {
            displayChangePending = true;
            mainHandler.post(new ContextRunnable(applicationContext, 1));
        }
    }

    /**
     * Releases any ticket, then on the main thread tries the fixed-mode morph at once; an outcome
     * 3 or any unmet condition falls back to posting the work, and nothing is posted while an
     * evaluation is under way.
     */
    public static void scheduleLayoutFor(DynamicNotchScroller scroller, FlexibleRelativeLayout target) {
        if (scroller == null) {
            return;
        }
        if (activeTicket != null) {
            releaseTicket(activeTicket, false);
        }
        boolean isMainThread = Looper.myLooper() == Looper.getMainLooper();
        boolean isFixedMorphTarget = ViewEffectUtils.isEffectsAllowed() && fixedOrientationActive && target.getTheDynamicFunction() != null
                && SiriSettings.isSupportedType(target.getTheDynamicFunction().code);
        boolean z = isMainThread && !resolving && isFixedMorphTarget && evaluateGuarded(scroller, target, null).outcome != 3;
        if (z || resolving) {
            return;
        }
        mainHandler.post(new TaskRunnable4(scroller, target, false, 23));
    }

    /**
     * Off the main thread it reposts itself; on it, refresh requests are ORed into pendingForce
     * and a single ContextRunnable is posted until sizeRefreshPending is cleared.
     */
    public static void onSettingsChanged(Context context, boolean refreshSettings) {
        if (context == null) {
            return;
        }
        Context applicationContext = context.getApplicationContext();
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new ToggleTask(0, applicationContext, refreshSettings));
            return;
        }
        pendingForce |= refreshSettings;
        if (!sizeRefreshPending) {
            sizeRefreshPending = true;
            mainHandler.post(new ContextRunnable(applicationContext, 0));
        }
    }

    /**
     * Starts a fresh series of layout passes: from another thread it reposts, without a context it
     * does nothing, and otherwise it clears the overlay, takes a new request token that makes
     * older queued passes stale, resets the retry count and runs the first pass now.
     */
    public static void bumpGeneration() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new DeferredTask3(6));
            return;
        }
        if (appContext == null) {
            return;
        }
        NotchFocusController.dispatchClearOverlay();
        long token = ++requestToken;
        layoutRetries = 0;
        runLayoutPass(token);
    }

    /**
     * A view counts as held while an evaluation or any busy state is under way, while NotchUtils
     * reports it active, or when it is the ticket's layout.
     */
    public static boolean isTicketView(View v) {
        return resolving || isBusy() || NotchUtils.isActiveView(v) || (activeTicket != null && activeTicket.layout == v);
    }

    /**
     * Resets transition and size bookkeeping after the service comes back, restores the collapsed
     * views if allowed, reapplies every window and logs each layout's role, content visibility and
     * window alpha.
     */
    public static void onServiceRestored() {
        transitionProgress = 1.0f;
        pendingTransitionId = -1L;
        pinnedLayout = null;
        lastConfigSize = null;
        lastUpdateTime = 0L;
        restoreUnusedNotch();
        StringBuilder append = new StringBuilder("native restored generation=").append(transitionState.generation);
        ArrayList<CookOrientationRootLayout> copy = new ArrayList<>(layouts);
        for (CookOrientationRootLayout layout : copy) {
            applyLayoutSafely(layout);
            layout.requestLayout();
            layout.invalidate();
            append.append(" role=").append(layout.layoutMode).append(" content=").append(layout.isCollapsedViewVisible());
            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            if (layoutParams instanceof WindowManager.LayoutParams) {
                append.append(" alpha=").append(((WindowManager.LayoutParams) layoutParams).alpha);
            }
        }
        Log.d("CookOrientation", append.toString());
    }

    /**
     * Returns no view during or right after a transition, or while a shown layoutMode 4 window
     * shows its collapsed view. Otherwise it returns the first attached collapsed view of non-zero
     * size from a shown layout that can show; scroller views NotchViewRegistry marks to skip are
     * passed over.
     */
    public static View findCollapsedView() {
        if (transitionState.isActive() || transitionState.isDone()) {
            return null;
        }
        for (CookOrientationRootLayout layout : layouts) {
            if (layout.layoutMode == 4 && layout.isShown() && layout.isCollapsedViewVisible()) {
                return null;
            }
        }
        // Prefer the secondary layout's view, then the primary one
        int[] roles = {2, 1};
        for (int role : roles) {
            for (CookOrientationRootLayout layout : layouts) {
                if (layout.layoutMode == role && layout.isShown() && canLayoutShow(layout)) {
                    View scrollerView = layout.findViewByName("smallViewScroller");
                    if (scrollerView != null && NotchViewRegistry.shouldSkip(scrollerView)) {
                        continue;
                    }
                    View collapsed = layout.findViewByName(role == 1 ? "collapsed_empty_iv" : "collapsed_real_iv");
                    if (collapsed != null && collapsed.isAttachedToWindow() && collapsed.getWidth() > 0 && collapsed.getHeight() > 0) {
                        return collapsed;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first layout with that role, or null; roles 1 and 2 are what this class calls
     * the primary and secondary windows.
     */
    public static CookOrientationRootLayout findLayoutByRole(int role) {
        for (CookOrientationRootLayout layout : layouts) {
            if (layout.layoutMode == role) {
                return layout;
            }
        }
        return null;
    }

    /**
     * Runs one layout pass for the given request token and reschedules itself. A token that is no
     * longer current or a missing context ends the series, and a nested call is reposted instead
     * of run. After the pass, a live ticket or a newer token stops the retries.
     */
    public static void runLayoutPass(long request) {
        if (request != requestToken || appContext == null) {
            return;
        }
        if (computing) {
            mainHandler.post(new TransitionAction(6, request));
            return;
        }
        computing = true;
        boolean changed;
        try {
            changed = updateNotchState();
        } finally {
            computing = false;
        }
        if (isTicketActive() || request != requestToken) {
            return;
        }
        int i = layoutRetries + 1;
        layoutRetries = i;
        // Retry with growing delays; stop earlier once the state could be applied
        if (i > 9 || (changed && i > 3)) {
            return;
        }
        // Delays are 16, 48 and 120 ms, then 40 ms per attempt capped at 240: attempt 4 waits 160,
        // 5 waits 200 and 6 to 9 wait 240. A pass whose count goes past 9 posts nothing, and from
        // attempt 4 on a pass that applied the state ends the series.
        long delay = i == 1 ? 16L : i == 2 ? 48L : i == 3 ? 120L : Math.min(240L, i * 40L);
        mainHandler.postDelayed(new TransitionAction(7, request), delay);
    }

    /**
     * Tears down on service loss from any thread: dismisses the island, releases the ticket, makes
     * queued passes stale through requestToken, resets the overlay, leaves fixed mode, disables,
     * resets the windows and removes listeners. enabled is written directly, so setEnabled's
     * overlay animation does not run.
     */
    public static void onServiceDisconnected() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new DeferredTask3(7));
            return;
        }
        NotchUtils.dismissIsland(null, null);
        if (activeTicket != null) {
            releaseTicket(activeTicket, false);
        }
        requestToken += 1;
        NotchOverlayManager.reset();
        fixedOrientationActive = false;
        enabled = false;
        lastConfigSize = null;
        lastUpdateTime = 0L;
        resetLayouts();
        unregisterListeners();
        accessibilityService = null;
    }

    /**
     * Changes enabled and schedules a refresh, driving the notch overlay on the way. Enabling
     * cancels any pending hide. Disabling, unless an overlay animation is already running,
     * collapses the expanded state and either clears the overlay bounds or animates the overlay in
     * and schedules its hide; while that hide is scheduled the method returns with enabled
     * unchanged. Enabling in fixed mode retracts the overlay, or without bounds marks it
     * retracting for 700 ms.
     */
    public static void setEnabled(boolean e) {
        if (e && NotchOverlayManager.hideScheduled) {
            NotchOverlayManager.hideScheduled = false;
            NotchOverlayManager.handler.removeCallbacks(NotchOverlayManager.hideTask);
            NotchOverlayManager.cancelAnimator();
        }
        // Repeated calls with the same value stop here, after any pending hide was cancelled.
        if (enabled == e) {
            return;
        }
        Context ctx = appContext;
        if (!e) {
            FocusHighlightView overlay;
            if (NotchOverlayManager.animator == null || (overlay = NotchOverlayManager.overlayView) == null || !overlay.animating
                    || overlay.inverted) {
                if (NotchOverlayManager.isExpanded) {
                    NotchOverlayManager.isExpanded = false;
                    refreshAllLayouts();
                }
                if (!NotchOverlayManager.canShow(ctx)) {
                    NotchOverlayManager.bounds = null;
                } else {
                    IconStyle bounds = NotchOverlayManager.buildBounds(true);
                    if (bounds != null && NotchOverlayManager.animateShow(bounds, NotchOverlayManager.getNotchColor(ctx))) {
                        View overlayView = NotchOverlayManager.overlayView;
                        Handler handler = NotchOverlayManager.handler;
                        NotchOverlayManager.hideScheduled = true;
                        boolean[] done = new boolean[1];
                        IslandWidthRunnable hideTask = new IslandWidthRunnable(done, 9);
                        NotchOverlayManager.hideTask = hideTask;
                        // Hide once the next frame is committed, with a timeout as fallback
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                overlayView.getViewTreeObserver().registerFrameCommitCallback(new IslandWidthRunnable(hideTask, 10));
                            } else {
                                overlayView.postOnAnimation(new IslandWidthRunnable(hideTask, 10));
                            }
                        } catch (RuntimeException ex) {
                            handler.post(hideTask);
                        }
                        // The hide task is reached from the frame commit or animation callback and
                        // from this 100 ms fallback, whichever comes first.
                        handler.postDelayed(hideTask, 100L);
                    }
                }
            }
            if (NotchOverlayManager.hideScheduled) {
                return;
            }
        } else if (fixedOrientationActive) {
            if (NotchOverlayManager.canShow(ctx)) {
                IconStyle bounds = NotchOverlayManager.buildBounds(false);
                if (bounds != null) {
                    NotchOverlayManager.animateRetract(bounds.rect, bounds.radius, NotchOverlayManager.getNotchColor(ctx));
                } else {
                    NotchOverlayManager.getOverlayView();
                    NotchOverlayManager.cancelAnimator();
                    // Without bounds the overlay is marked retracting for 700 ms from now and the
                    // windows reapplied, which hides them through isTransitionBlocked; a follow-up
                    // task is posted after 16 ms.
                    NotchOverlayManager.retractAt = SystemClock.uptimeMillis() + 700L;
                    NotchOverlayManager.defaultColor = NotchOverlayManager.getNotchColor(ctx);
                    NotchOverlayManager.isRetracting = true;
                    refreshAllLayouts();
                    NotchOverlayManager.handler.postDelayed(new SessionOptions(9), 16L);
                }
            }
        }
        enabled = e;
        scheduleRefresh();
    }

    /**
     * Listeners are removed before cancel, because ValueAnimator.cancel also notifies end
     * listeners; this keeps the finish action of a superseded animation from running.
     */
    public static void cancelOpeningAnimation() {
        ValueAnimator openingAnimator2 = openingAnimator;
        if (openingAnimator2 != null) {
            openingAnimator2.removeAllListeners();
            openingAnimator.cancel();
            openingAnimator = null;
        }
    }

    /**
     * Animates from start to end over duration, invalidating through the update listener and
     * running finishAction at the end, both tagged with transitionId. The debug flag switches to a
     * linear interpolator and logs the start. openingAnimator is overwritten, so callers cancel
     * the previous animator first.
     */
    public static void startOpeningAnimation(long transitionId, float start, float end, long duration, boolean debug, Runnable finishAction) {
        ValueAnimator ofFloat;
        if (debug) {
            Log.d("CookOrientation", "opening start generation=" + transitionId + " duration=" + duration);
        }
        ofFloat = ValueAnimator.ofFloat(start, end);
        openingAnimator = ofFloat;
        ofFloat.setDuration(duration);
        ofFloat.setInterpolator(debug ? new LinearInterpolator() : new AccelerateInterpolator(1.0f));
        ofFloat.addUpdateListener(new InvalidatingUpdateListener(transitionId));
        ofFloat.addListener(new AnimationEndAction(finishAction, transitionId));
        ofFloat.start();
    }

    /**
     * Runs applyLayoutParams and pushes the result to WindowManager, only for attached windows
     * with WindowManager params and never while another update runs. If the update throws while
     * disabled, the window is made INVISIBLE once with its visibility saved; the first later call
     * while enabled puts that visibility back.
     */
    public static void applyLayoutSafely(CookOrientationRootLayout view) {
        if (updatingLayout || !view.isAttachedToWindow()) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof WindowManager.LayoutParams) {
            try {
                updatingLayout = true;
                applyLayoutParams(view, (WindowManager.LayoutParams) layoutParams);
                ((WindowManager) view.getContext().getSystemService("window")).updateViewLayout(view, layoutParams);
            } catch (RuntimeException unused) {
                if (!enabled && !view.hiddenOnError) {
                    view.savedVisibility = view.getVisibility();
                    view.hiddenOnError = true;
                    view.setVisibility(View.INVISIBLE);
                }
            } finally {
                updatingLayout = false;
            }
            if (enabled && view.hiddenOnError) {
                view.hiddenOnError = false;
                view.setVisibility(view.savedVisibility);
            }
        }
    }

    /**
     * Decides whether the given page can move into the secondary window now: outcome 3 refuses, 1
     * reports the switch done and 2 reports that the secondary window can take over directly. A
     * page type SiriSettings does not support only gets the secondary window reshown when the real
     * view already owns the content. Supported pages pass eligibility, an optional island holder,
     * a size match between source and real collapsed views and a scroll to the page before the
     * views are switched.
     */
    public static EvaluationResult evaluateTransition(DynamicNotchScroller scroller, FlexibleRelativeLayout target, BooleanCheck shouldContinue) {
        View view = target;
        boolean guarded = shouldContinue != null;
        // shouldContinue is polled at the start, before the geometry work and after the scroll, so
        // a caller can stop the evaluation between steps; a null check means the call is
        // unguarded.
        if (guarded && !shouldContinue.getAsBoolean()) {
            return new EvaluationResult(3);
        }
        if (appContext == null || layouts.isEmpty() || scroller != AppHolder.getScroller()
                || target != NotchPageManager.getSingleVisiblePage(scroller)) {
            return new EvaluationResult(3);
        }
        View emptyView = AppHolder.requireOrientationOwner().views.emptyCollapsedLayout;
        View realView = AppHolder.requireOrientationOwner().views.realCollapsedLayout;
        if (emptyView == null || realView == null) {
            return new EvaluationResult(3);
        }
        PowerManager powerManager = (PowerManager) appContext.getSystemService("power");
        KeyguardManager keyguardManager = (KeyguardManager) appContext.getSystemService("keyguard");
        boolean presenting = false;
        for (CookOrientationRootLayout layout : layouts) {
            if ((layout.layoutMode == 4 || layout.layoutMode == 3) && layout.isScrollerActive()) {
                presenting = true;
            }
            if (layout.layoutMode == 2 && layout.isScreenLocked()) {
                presenting = true;
            }
        }
        CookOrientationRootLayout secondary = findLayoutByRole(2);
        boolean isWeather = target.getTheDynamicFunction() == IslandType.Weather;
        if (guarded && (secondary == null || secondary.accessibilityService != accessibilityService)) {
            return new EvaluationResult(3);
        }
        boolean supported = target.getTheDynamicFunction() != null && SiriSettings.isSupportedType(target.getTheDynamicFunction().code);
        TransitionState state = transitionState;
        if (!supported) {
            // Unsupported page: the secondary window is reshown only when the real view owns the
            // content, the secondary window is hidden or ignores touches, and every show condition
            // holds.
            boolean realOwns = realView.getAlpha() >= 0.99f && (emptyView.getVisibility() != View.VISIBLE || !(emptyView.getAlpha() > 0.01f));
            boolean secondaryHidden = secondary != null && (isNotFocusable(secondary) || !secondary.isShownOnWindow()
                    || secondary.getLayoutParams() instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) secondary.getLayoutParams()).alpha <= 0.01f);
            boolean canShow = secondary != null && secondary.accessibilityService == accessibilityService && !presenting
                    && target.getVisibility() == View.VISIBLE && AppHolder.requireOrientationOwner().isNotchReady() && powerManager != null
                    && powerManager.isInteractive() && (keyguardManager == null || !keyguardManager.isKeyguardLocked()
                    || !((SharedPreferences) AppHolder.requireOrientationOwner().preferences.secondary).getBoolean("key_hide_in_lockscreen", false))
                    && enabled && !transitioning && !switching && !state.isActive() && accessibilityService == AppHolder.getService()
                    && AppHolder.requireOrientationOwner().isModeAllowed(false);
            if (realOwns && secondaryHidden && canShow) {
                if (secondary.getVisibility() != View.VISIBLE) {
                    secondary.setVisibility(View.VISIBLE);
                }
                showSecondaryWindow(secondary);
                refreshLayouts(true);
                return new EvaluationResult(1);
            }
            return new EvaluationResult(3);
        }
        // emptyOwns means the empty collapsed view is showing and the real one transparent;
        // realInformation means the secondary window shows an active scroller, takes touches and
        // has a visible window.
        boolean emptyOwns = emptyView.getVisibility() == View.VISIBLE && emptyView.getAlpha() > 0.01f && realView.getAlpha() <= 0.01f;
        boolean realInformation = secondary != null && secondary.isScrollerActive() && secondary.isShownOnWindow() && !isNotFocusable(secondary);
        if (realInformation && secondary.getLayoutParams() instanceof WindowManager.LayoutParams) {
            realInformation = ((WindowManager.LayoutParams) secondary.getLayoutParams()).alpha > 0.01f;
        }
        // With effects in fixed mode, the secondary window counts only once its render state is
        // ready and no pinned surface is scheduled on it; a closed render state skips this check.
        if (realInformation && ViewEffectUtils.isEffectsAllowed() && isFixedModeLayout(secondary) && !secondary.renderState.closed) {
            if (secondary.renderState.isReady()) {
                PinnedSurface surface = (PinnedSurface) PinnedSurface.scheduledSurface.get();
                realInformation = surface == null || surface.layout != secondary;
            } else {
                realInformation = false;
            }
        }
        // Whether the secondary window can take over the page right away
        boolean handOff = false;
        // handOff needs a guarded call, no pinned surface on the secondary window, matching
        // services, the target as current page, both windows in the right touch and alpha states,
        // non-zero sizes and the render state check. The walk then requires every view from the
        // target up to the secondary window to be visible and opaque; a parent that is not a View
        // ends it as false.
        if (guarded) {
            PinnedSurface surface = (PinnedSurface) PinnedSurface.scheduledSurface.get();
            if (surface == null || surface.layout != secondary) {
                CookOrientationRootLayout primary = findLayoutByRole(1);
                if (secondary != null) {
                    AccessibilityService service = secondary.accessibilityService;
                    AccessibilityService current = accessibilityService;
                    if (service == current && current == AppHolder.getService()
                            && scroller.getCurrentPageView() == target && secondary.isScrollerActive() && secondary.isShownOnWindow()
                            && !(secondary.getAlpha() <= 0.01f) && !isNotFocusable(secondary) && realView.isShown()
                            && !(realView.getAlpha() <= 0.01f) && target.isShown() && target.getWidth() > 0
                            && target.getHeight() > 0 && realView.getWidth() > 0 && realView.getHeight() > 0
                            && (emptyView.getVisibility() != View.VISIBLE || !(emptyView.getAlpha() > 0.01f))
                            && (primary == null || isNotFocusable(primary))
                            && secondary.getLayoutParams() instanceof WindowManager.LayoutParams
                            && !(((WindowManager.LayoutParams) secondary.getLayoutParams()).alpha <= 0.01f) && canLayoutShow(secondary)
                            && (!ViewEffectUtils.isEffectsAllowed() || !isFixedModeLayout(secondary)
                            || secondary.renderState.closed || secondary.renderState.isReady())) {
                        handOff = true;
                        for (; view != secondary; view = (View) view.getParent()) {
                            if (view.getVisibility() != View.VISIBLE || view.getAlpha() <= 0.01f || !(view.getParent() instanceof View)) {
                                handOff = false;
                                break;
                            }
                        }
                    }
                }
            }
        }
        boolean selected = scroller.getCurrentPageView() == target;
        // stranded is a supported page that is not selected, or lacks the secondary window's
        // content (handOff when guarded, realInformation otherwise); either stranded or emptyOwns
        // satisfies the content condition of the eligibility check.
        boolean stranded = supported && (!selected || !(guarded ? handOff : realInformation));
        boolean isNotchReady = AppHolder.requireOrientationOwner().isNotchReady();
        boolean isInteractive = powerManager != null && powerManager.isInteractive();
        boolean hiddenOnLockscreen = keyguardManager != null && keyguardManager.isKeyguardLocked()
                && ((SharedPreferences) AppHolder.requireOrientationOwner().preferences.secondary).getBoolean("key_hide_in_lockscreen", false);
        boolean modeAllowed = enabled && !transitioning && !switching && !state.isActive() && accessibilityService == AppHolder.getService()
                && AppHolder.requireOrientationOwner().isModeAllowed(false);
        boolean scrollerReady = NotchPageManager.isStable(scroller) && scroller.isAttachedToWindow();
        boolean targetAttached = target.getParent() == scroller && target.getVisibility() == View.VISIBLE;
        boolean shouldSkipUpdate = NotchPageManager.shouldSkipUpdate(scroller, target);
        boolean blocked = NotchViewRegistry.isAttached(scroller) || NotchState.isSuppressed();
        AppHolder.requireOrientationOwner();
        boolean assistant;
        if (!IslandOverlayController.overlayAttached) {
            AppHolder.requireOrientationOwner();
            assistant = IslandOverlayController.isOverlayActive() || IslandSuppressor.suppressed;
        } else {
            assistant = true;
        }
        boolean eligible = SiriSettings.allConditionsMet(isNotchReady, isInteractive, hiddenOnLockscreen, modeAllowed, scrollerReady,
                targetAttached, emptyOwns || stranded, shouldSkipUpdate, presenting, blocked, assistant);
        if (isWeather) {
            Log.d("CookFirstReal", new StringBuilder("weather first selected=").append(scroller.getCurrentPageView() == target)
                    .append(" real_information=").append(secondary != null && secondary.isScrollerActive())
                    .append(" empty_owns=").append(emptyOwns).append(" stranded=").append(stranded)
                    .append(" eligible=").append(eligible).toString());
        }
        // Hand-off takes precedence and drops the content condition by passing true for it.
        if (handOff && SiriSettings.allConditionsMet(isNotchReady, isInteractive, hiddenOnLockscreen, modeAllowed, scrollerReady,
                targetAttached, true, shouldSkipUpdate, presenting, blocked, assistant)) {
            return new EvaluationResult(2);
        }
        if (!eligible) {
            return new EvaluationResult(3);
        }
        ThemeSnapshot config = currentConfigOrDefault();
        CookOrientationRootLayout primary = findLayoutByRole(1);
        View realCollapsed = secondary == null ? null : secondary.findViewByName("collapsed_real_iv");
        View sourceCollapsed = emptyOwns && primary != null ? primary.findViewByName("collapsed_empty_iv") : realCollapsed;
        if (config == null) {
            return new EvaluationResult(3);
        }
        if (guarded && !shouldContinue.getAsBoolean()) {
            return new EvaluationResult(3);
        }
        // A pinned surface is used only when it was scheduled from the primary to the secondary
        // window under the same service; it is then cleared from the schedule and kept only if
        // ready.
        PinnedSurface surface = (PinnedSurface) PinnedSurface.scheduledSurface.get();
        if (surface != null) {
            CookOrientationRootLayout surfaceLayout = surface.layout;
            if (surfaceLayout == secondary && PinnedSurface.scheduledLayout.get() == primary && primary != null
                    && surfaceLayout.accessibilityService == primary.accessibilityService) {
                PinnedSurface.clearScheduled();
                if (!surface.isReady()) {
                    surface = null;
                }
            } else {
                surface = null;
            }
        }
        NotchLayoutHolder holder = null;
        int mode = 2;
        boolean reused = false;
        // An existing island for this scroller, page and secondary window is reused; any other one
        // is dismissed.
        if (NotchUtils.activeIsland != null) {
            NotchUtils.refreshActiveIsland();
            NotchLayoutHolder active = NotchUtils.activeIsland;
            if (active != null && active.scroller == scroller && active.container == target && active.secondaryRoot == secondary) {
                holder = active;
                reused = true;
            } else {
                NotchUtils.dismissIsland(null, null);
            }
        }
        // A new holder is created only when both windows share a service and have render states,
        // nothing is scheduled, the relevant render state is ready and the primary window is
        // shown.
        if (!reused && SiriSettings.isSupportedType(target.getTheDynamicFunction() == null ? -1 : target.getTheDynamicFunction().code)
                && primary != null && secondary != null) {
            AccessibilityService primaryService = primary.accessibilityService;
            AccessibilityService secondaryService = secondary.accessibilityService;
            if (primaryService == secondaryService && secondaryService != null && primary.currentRenderState() != null
                    && secondary.currentRenderState() != null && PinnedSurface.scheduledSurface.get() == null
                    && PinnedSurface.scheduledLayout.get() == null
                    && (surface != null ? surface == secondary.currentRenderState() && surface.isReady() : primary.currentRenderState().isReady())
                    && primary.isShownOnWindow()) {
                holder = new NotchLayoutHolder(primary, secondary, scroller, target, surface);
                NotchUtils.activeIsland = holder;
                scroller.invalidate();
                secondary.invalidate();
                NotchLayoutHolder shown = holder;
                // Half a second later an island that has become blocked meanwhile is dismissed.
                PinnedSurface.handler.postDelayed(() -> {
                    if (NotchUtils.activeIsland == shown) {
                        NotchUtils.refreshActiveIsland();
                    }
                }, 500L);
            }
        }
        int minWidth = AppHolder.requireOrientationOwner().computeMinWidth();
        int width = config.notchWidth;
        int maxWidth = Math.max(width, minWidth);
        int padding = appContext.getResources().getDimensionPixelSize(com.telrevia.cook.R.dimen._4sdp);
        int notchState = AppHolder.requireOrientationOwner().notchState;
        // The geometry below changes views directly, so it requires the main thread and throws
        // otherwise.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("First REAL geometry requires Main");
        }
        if (sourceCollapsed != null && realCollapsed != null && sourceCollapsed.isAttachedToWindow() && realCollapsed.isAttachedToWindow()
                && realView.isAttachedToWindow() && width > 0 && maxWidth > 0) {
            int height = config.notchHeight;
            if (height > 0 && SizeAnimator.findFor(sourceCollapsed) == null && SizeAnimator.findFor(realCollapsed) == null
                    && !ViewHelperCache.isActive(sourceCollapsed) && !ViewHelperCache.isActive(realCollapsed)) {
                int sourceWidth = sourceCollapsed.getWidth();
                int sourceHeight = sourceCollapsed.getHeight();
                // The source size must match the notch size or the widened size in either
                // orientation. Example: notch 300x90 with minimum width 360 accepts 300x90,
                // 90x300, 360x90 and 90x360. mode 1 picks the widened size, except when it also
                // matches the base size and notchState is not 1; mode -1 means no match and the
                // page is not moved.
                boolean matchesBase = sourceWidth == width && sourceHeight == height || sourceWidth == height && sourceHeight == width;
                boolean matchesMax = sourceWidth == maxWidth && sourceHeight == height || sourceWidth == height && sourceHeight == maxWidth;
                if (matchesBase || matchesMax) {
                    if (matchesMax && (!matchesBase || notchState == 1)) {
                        mode = 1;
                    }
                    ViewGroup.LayoutParams layoutParams = realCollapsed.getLayoutParams();
                    ViewGroup.LayoutParams realParams = realView.getLayoutParams();
                    if (layoutParams != null && realParams != null) {
                        // The real view copies the source size into its params and is laid out at
                        // once, so its bounds match before the next layout pass; the real layout
                        // gets _4sdp padding on both axes.
                        if (layoutParams.width != sourceWidth || layoutParams.height != sourceHeight) {
                            layoutParams.width = sourceWidth;
                            layoutParams.height = sourceHeight;
                            realCollapsed.setLayoutParams(layoutParams);
                        }
                        if (realCollapsed.getWidth() != sourceWidth || realCollapsed.getHeight() != sourceHeight) {
                            realCollapsed.layout(realCollapsed.getLeft(), realCollapsed.getTop(), realCollapsed.getLeft() + sourceWidth,
                                    realCollapsed.getTop() + sourceHeight);
                        }
                        int paddedWidth = sourceWidth + padding;
                        if (realParams.width != paddedWidth || realParams.height != sourceHeight + padding) {
                            realParams.width = paddedWidth;
                            realParams.height = sourceHeight + padding;
                            realView.setLayoutParams(realParams);
                        }
                    } else {
                        mode = -1;
                    }
                } else {
                    mode = -1;
                }
            } else {
                mode = -1;
            }
        } else {
            mode = -1;
        }
        // scrollToPosition must succeed; a guarded call then checks again that it should continue
        // and that the page is still the only visible one, and releases a ticket the current
        // service holds on the secondary window.
        if (mode >= 0 && scroller.scrollToPosition(target.getThePosition(), false)) {
            if (guarded) {
                if (!shouldContinue.getAsBoolean() || target != NotchPageManager.getSingleVisiblePage(scroller)) {
                    if (holder != null) {
                        NotchUtils.dismissIsland(scroller, null);
                    }
                    return new EvaluationResult(3);
                }
                PendingLayoutRequest ticket = activeTicket;
                if (ticket != null && ticket.layout == secondary && ticket.lock == accessibilityService) {
                    releaseTicket(ticket, false);
                }
            }
            // The island holder must still be the active, ready island both before and after the
            // views are switched; otherwise outcome 3 is returned.
            if (holder != null) {
                NotchUtils.refreshActiveIsland();
                if (NotchUtils.activeIsland != holder || !holder.options.ready) {
                    return new EvaluationResult(3);
                }
            }
            // The switch itself: the real view is shown, the secondary window reshown, the empty
            // view hidden and the owner's layout, keyguard and orientation states set, with mode
            // carrying the size choice.
            realView.setAlpha(1.0f);
            AppHolder.requireOrientationOwner().setLayoutMode(1);
            if (supported && secondary != null) {
                if (secondary.getVisibility() != View.VISIBLE) {
                    secondary.setVisibility(View.VISIBLE);
                }
                showSecondaryWindow(secondary);
            }
            emptyView.setVisibility(View.INVISIBLE);
            AppHolder.requireOrientationOwner().setKeyguardState(4);
            AppHolder.requireOrientationOwner().setOrientationState(mode);
            AppHolder.requireOrientationOwner().setOrientation(mode);
            refreshLayouts(true);
            if (holder != null) {
                NotchUtils.refreshActiveIsland();
                if (NotchUtils.activeIsland != holder || !holder.options.ready) {
                    return new EvaluationResult(3);
                }
                holder.sizing = true;
                NotchUtils.refreshActiveIsland();
                if (NotchUtils.activeIsland != holder) {
                    return new EvaluationResult(3);
                }
            }
            NotchFocusController.dispatchClearOverlay();
            return new EvaluationResult(1);
        }
        if (holder != null) {
            NotchUtils.dismissIsland(scroller, null);
        }
        return new EvaluationResult(3);
    }

    /**
     * Makes a hidden secondary window visible again: an alpha at or below 0.01 becomes 1 with
     * scale and ratio matching and layoutDirty set, and a set FLAG_NOT_TOUCHABLE is marked as
     * added by this class so the next pass clears it.
     */
    private static void showSecondaryWindow(CookOrientationRootLayout secondary) {
        ViewGroup.LayoutParams layoutParams = secondary.getLayoutParams();
        if (layoutParams instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) layoutParams;
            if (params.alpha <= 0.01f) {
                params.alpha = 1.0f;
                secondary.scale = 1.0f;
                secondary.ratio = 1.0f;
                secondary.layoutDirty = true;
            }
            if ((params.flags & 16) != 0) {
                secondary.wasNotTouchable = false;
                secondary.touchLocked = true;
            }
        }
    }

    /**
     * Fixed-mode counterpart of applyLayoutSafely: it applies the parameters first and calls
     * WindowManager only when position, size, gravity, flags or alpha changed or layoutDirty asks
     * for it. A failed update leaves layoutDirty set so a later call pushes again.
     */
    public static void applyFixedLayout(CookOrientationRootLayout view) {
        if (fixedOrientationActive && !updatingLayout && view.isAttachedToWindow()) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) layoutParams;
                int x = params.x;
                int y = params.y;
                int width = params.width;
                int height = params.height;
                int oldGravity = params.gravity;
                int flags = params.flags;
                float alpha = params.alpha;
                applyLayoutParams(view, params);
                if (x != params.x || y != params.y || width != params.width || height != params.height || oldGravity != params.gravity
                        || flags != params.flags || alpha != params.alpha || view.layoutDirty) {
                    view.layoutDirty = false;
                    try {
                        updatingLayout = true;
                        ((WindowManager) view.getContext().getSystemService("window")).updateViewLayout(view, params);
                    } catch (RuntimeException unused) {
                        view.layoutDirty = true;
                        Log.w("CookOrientation", "fixed window update deferred");
                    } finally {
                        updatingLayout = false;
                    }
                }
            }
        }
    }

    /**
     * Commits pendingConfig for a transition that is still current: records the size change time,
     * applies the configuration and landscape modes, computes notchX, notchY and gravity, resets
     * each layout's transform and reapplies size and window. When enabled the transition's end is
     * posted 600 ms later; otherwise it completes now, ends the switch and schedules a refresh. A
     * RuntimeException resets the windows instead.
     */
    public static void completeRotation(long transitionId) {
        TransitionState state = transitionState;
        if (!state.matchesGeneration(transitionId)) {
            return;
        }
        ThemeSnapshot pending = pendingConfig;
        if (pending == null) {
            return;
        }
        transitionProgress = 0.0f;
        pendingTransitionId = transitionId;
        layoutPass = 0;
        stateCounter = 0;
        ThemeConfig size = lastConfigSize;
        if (size == null || !size.equals(pending.config)) {
            lastConfigSize = pendingConfig.config;
            lastUpdateTime = SystemClock.uptimeMillis();
        }
        try {
            // currentConfig is set before the owner recomputes anything, because applyLayoutParams
            // and the sizing helpers read it through currentConfigOrDefault.
            ThemeSnapshot current = currentConfig = pendingConfig;
            CallLabels.applyConfiguration(appContext, current);
            NativeWindowOwner owner = AppHolder.requireOrientationOwner();
            owner.notchMode = AppHolder.requireOrientationOwner().computeMode();
            owner.applyLandscapeModes();
            ViewBounds bounds = AppHolder.requireOrientationOwner().computeNotchGeometry();
            ThemeSnapshot applied = currentConfig;
            ThemeConfig displayConfig = applied.config;
            int rotation = displayConfig.rotation;
            boolean landscape = displayConfig.width > displayConfig.height;
            boolean fixedLandscape = isFixedLandscape(applied);
            ThemeSnapshot latest = currentConfig;
            ThemeConfig latestConfig = latest.config;
            IntTriple placement = SiriSettings.computeLayout(rotation, landscape, fixedLandscape, bounds.left, bounds.top,
                    latestConfig.width, latestConfig.height, latest.notchWidth, latest.notchHeight);
            notchX = placement.first;
            notchY = placement.second;
            gravity = placement.third;
            AppHolder.requireOrientationOwner();
            synchronized (AppHolder.class) {
                AppHolder.lastTarget = null;
            }
            ArrayList<CookOrientationRootLayout> copy = new ArrayList<>(layouts);
            // Rotation and scale reset here are what isConfigChanged checks, so a leftover
            // transform would count as a change on the next display event.
            for (CookOrientationRootLayout layout : copy) {
                layout.setRotation(0.0f);
                layout.setTranslationX(0.0f);
                layout.setTranslationY(0.0f);
                layout.setScaleX(1.0f);
                layout.setScaleY(1.0f);
                updateCollapsedSize(layout);
                applyLayoutSafely(layout);
                layout.requestLayout();
                layout.invalidate();
            }
            NativeWindowOwner refreshed = AppHolder.requireOrientationOwner();
            refreshed.featureController.layoutTracker.reset();
            refreshed.reapplyLayout();
            if (enabled) {
                mainHandler.postDelayed(new TransitionAction(3, transitionId), 600L);
                return;
            }
            state.complete(transitionId);
            pendingTransitionId = -1L;
            switching = false;
            lastDisplaySize = null;
            transitionProgress = 1.0f;
            scheduleRefresh();
        } catch (RuntimeException e) {
            resetLayouts();
        }
    }

    /**
     * Reapplies roles 1 and 2 only, through applyFixedLayout in fixed mode and applyLayoutSafely
     * otherwise.
     */
    public static void refreshLayouts(boolean invalidate) {
        for (CookOrientationRootLayout layout : layouts) {
            if (layout.layoutMode == 1 || layout.layoutMode == 2) {
                if (fixedOrientationActive) {
                    applyFixedLayout(layout);
                } else {
                    applyLayoutSafely(layout);
                }
                if (invalidate) {
                    layout.invalidate();
                }
            }
        }
    }

    /**
     * Shows the empty collapsed view and hides the real one, resetting the owner's states to 0; a
     * live ticket blocks this so the held secondary window keeps its content.
     */
    public static void restoreCollapsedViews() {
        if (isTicketActive()) {
            return;
        }
        View view = AppHolder.requireOrientationOwner().views.emptyCollapsedLayout;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setAlpha(1.0f);
            AppHolder.requireOrientationOwner().setKeyguardState(0);
        }
        View realCollapsed = AppHolder.requireOrientationOwner().views.realCollapsedLayout;
        if (realCollapsed != null) {
            realCollapsed.setAlpha(0.0f);
            AppHolder.requireOrientationOwner().layoutMode = 0;
        }
        AppHolder.requireOrientationOwner().setOrientationState(0);
        AppHolder.requireOrientationOwner().setOrientation(0);
    }

    /**
     * Same conditions as canUseLayout plus no active transition and a visible collapsed view. The
     * ticket's own layout can show only while ticketState does not report the ticket ready.
     */
    public static boolean canLayoutShow(CookOrientationRootLayout layout) {
        boolean canShow = !transitioning && !switching && enabled
                && ((layout.accessibilityService == null || layout.accessibilityService == AppHolder.getService())
                && !transitionState.isActive() && layout.isCollapsedViewVisible());
        PendingLayoutRequest ticket = activeTicket;
        if (ticket == null || ticket.layout != layout) {
            return canShow;
        }
        if (canShow) {
            return !ticketState.isReady(ticket.token) && !isLayoutTicketActive(layout);
        }
        return false;
    }

    /**
     * Enters or refreshes fixed mode. The first entry releases the ticket, resets transition state
     * and restores view sizes. Each call recomputes the snapshot, natural size and a settings
     * signature; a rotation change dismisses the island, a changed signature or size releases the
     * ticket and relayouts, and a changed position key recomputes the insets. Every layout then
     * gets the current service if it had none and is pinned through applyFixedLayout.
     */
    public static void applyDisplayConfig(Context context) {
        // Display listening stays off while fixed mode is on; onScreenChanged turns it back on
        // once fixed mode ends.
        setDisplayListening(false);
        ThemeSnapshot computeNotchLayout = CallLabels.computeNotchLayout(context, findPrimaryLayout());
        if (computeNotchLayout == null) {
            return;
        }
        boolean wasFixed = fixedOrientationActive;
        if (!wasFixed) {
            if (activeTicket != null) {
                releaseTicket(activeTicket, false);
            }
            fixedOrientationActive = true;
            settled = false;
            cancelOpeningAnimation();
            transitionState.begin();
            switching = false;
            transitioning = false;
            pendingTransitionId = -1L;
            lastConfigSize = null;
            pinnedLayout = null;
            transitionProgress = 1.0f;
            for (CookOrientationRootLayout layout : layouts) {
                layout.cancelPendingDraw();
                layout.cancelTouchEvent();
            }
            restoreViewSizes();
        }
        ThemeConfig displayConfig = computeNotchLayout.config;
        int rotation = displayConfig.rotation;
        boolean rotationChanged = !wasFixed || rotation != lastRotation;
        if (rotationChanged) {
            NotchUtils.dismissIsland(null, null);
            scheduleRefresh();
        }
        if (rotationChanged && activeTicket != null) {
            releaseTicket(activeTicket, false);
        }
        // Odd rotations (1 and 3) are quarter turns, so width and height are swapped to get the
        // natural size.
        boolean odd = (rotation & 1) != 0;
        int width = displayConfig.width;
        int height = displayConfig.height;
        int naturalWidth = odd ? height : width;
        int naturalHeight = odd ? width : height;
        // The key is built from the raw stored values, so any change to a position or style value
        // alters it; a missing key appears as null in the text.
        Map<String, ?> all = context.getSharedPreferences("mySmartPreference", 0).getAll();
        Map<String, ?> all2 = context.getSharedPreferences("time_pref_key", 0).getAll();
        StringBuilder sb = new StringBuilder();
        for (String key : new String[]{"x_coordinate", "y_coordinate", "keyNotchStyle"}) {
            sb.append(key).append('=').append(all.get(key)).append(';');
        }
        for (String key : new String[]{"Notch_position_X_For_camera", "Notch_position_Y_For_camera",
                "Notch_position_X_For_camera_unfold", "Notch_position_Y_For_camera_unfold"}) {
            sb.append(key).append('=').append(all2.get(key)).append(';');
        }
        String stateKey = sb.toString();
        Map<String, ?> all3 = context.getSharedPreferences("mySmartPreference", 0).getAll();
        String signature = StringFormatter.newBuilder(stateKey, "width=").append(all3.get("notchWidth")).append(";height=")
                .append(all3.get("notchHeight")).append(";density=").append(computeNotchLayout.density).toString();
        // changed is true on entry and whenever the signature or the natural size differs from the
        // previous call.
        boolean changed = !wasFixed || !signature.equals(lastSettingsSignature) || naturalWidth != portraitWidth
                || naturalHeight != portraitHeight;
        if (changed && activeTicket != null) {
            releaseTicket(activeTicket, false);
        }
        lastSettingsSignature = signature;
        pendingConfig = computeNotchLayout;
        currentConfig = computeNotchLayout;
        appContext = context.getApplicationContext();
        accessibilityService = AppHolder.getService();
        lastRotation = rotation;
        portraitWidth = odd ? height : width;
        portraitHeight = odd ? width : height;
        CallLabels.applyConfiguration(appContext, computeNotchLayout);
        NativeWindowOwner owner = AppHolder.requireOrientationOwner();
        owner.notchMode = VisibilityMode.Flexible;
        owner.applyLandscapeModes();
        // Insets are recomputed only on entry or when the position key changed, so a size-only
        // change keeps them.
        if (!wasFixed || !stateKey.equals(lastStateKey)) {
            ViewBounds computeNotchGeometry = AppHolder.requireOrientationOwner().computeNotchGeometry();
            insetX = computeNotchGeometry.left;
            insetY = computeNotchGeometry.top;
            lastStateKey = stateKey;
        }
        AppHolder.requireOrientationOwner();
        // enabled follows canShowNotch for the new snapshot, which may start the overlay animation
        // inside setEnabled.
        setEnabled(canShowNotch(appContext, computeNotchLayout));
        for (CookOrientationRootLayout layout : layouts) {
            if (layout.accessibilityService == null) {
                layout.accessibilityService = accessibilityService;
            }
            if (changed) {
                layout.requestLayout();
                layout.invalidate();
            }
            // On rotation, fixed layouts drop any view transform and apply their rotation again
            // before the window is pinned.
            if (isFixedModeLayout(layout) && rotationChanged) {
                layout.setRotation(0.0f);
                layout.setTranslationX(0.0f);
                layout.setTranslationY(0.0f);
                layout.setScaleX(1.0f);
                layout.setScaleY(1.0f);
                layout.applyRotation();
            }
            applyFixedLayout(layout);
        }
        if (!wasFixed) {
            Log.d("CookOrientation", "fixed mode: portrait content pinned; no rotation transition");
        }
    }

    /**
     * True for a null view, a view without window params, or a window with FLAG_NOT_TOUCHABLE (16)
     * set.
     */
    public static boolean isNotFocusable(View view) {
        return view == null || !(view.getLayoutParams() instanceof WindowManager.LayoutParams)
                || (((WindowManager.LayoutParams) view.getLayoutParams()).flags & 16) != 0;
    }

    /**
     * Resizes one layout's collapsed view, and for the secondary window its real view too, to the
     * current notch size. It returns false while anything is busy, animating, privacy-blocked or
     * overlaid. A ready CountDisplayController may supply the secondary window's size. Past the
     * checks the layout is stamped with generation, and true is returned only if a size changed or
     * the controller reported an expanded spec.
     */
    public static boolean resizeCollapsedViews(CookOrientationRootLayout targetView, ThemeSnapshot config, NativeWindowOwner owner) {
        if (!enabled || sizeRefreshPending || displayChangePending || transitioning || switching || transitionState.isActive()
                || owner.notchState < 0 || owner.hasPrivacyIndicator() || IslandOverlayController.overlayAttached || IslandOverlayController.isOverlayActive()) {
            return false;
        }
        DynamicNotchScroller scroller = AppHolder.getScroller();
        if (NotchViewRegistry.isAttached(scroller) && !NotchViewRegistry.isFullyShown(scroller)) {
            return false;
        }
        for (CookOrientationRootLayout layout : layouts) {
            if (layout.layoutMode == 4 && layout.isScrollerActive()) {
                return false;
            }
            if (layout.layoutMode == 1 || layout.layoutMode == 2) {
                View collapsed = layout.findViewByName(layout.layoutMode == 1 ? "collapsed_empty_iv" : "collapsed_real_iv");
                if (collapsed != null && (SizeAnimator.findFor(collapsed) != null || ViewHelperCache.isActive(collapsed))) {
                    return false;
                }
            }
        }
        View realView = owner.views.realIcon;
        if (ViewHelperCache.isActive(realView)) {
            return false;
        }
        View collapsedView = targetView.findViewByName(targetView.layoutMode == 1 ? "collapsed_empty_iv" : "collapsed_real_iv");
        if (collapsedView == null || collapsedView.getLayoutParams() == null
                || (targetView.layoutMode == 2 && (realView == null || realView.getLayoutParams() == null))) {
            return false;
        }
        int width = config.notchWidth;
        if (targetView.layoutMode == 2 && owner.notchState == 1) {
            width = Math.max(width, owner.computeMinWidth());
        }
        LayoutSpec spec = null;
        int height = config.notchHeight;
        if (targetView.layoutMode == 2) {
            CountDisplayController controller = (CountDisplayController) CountDisplayController.geometryWriters.get(targetView);
            if (controller != null && controller.isReadyToShow() && controller.isLayoutValid()) {
                int targetWidth = controller.explicitWidth && !controller.paused
                        ? controller.settings.getNotchWidth(controller.scaleConfig.width) : width;
                LayoutSpec planned = controller.planLayout(targetWidth, height);
                if (planned != null) {
                    spec = controller.applyLayout(planned);
                }
            }
        }
        if (spec != null) {
            width = spec.start;
            height = spec.end;
        }
        // A non-fixed layout in fixed landscape swaps axes, then width is capped by the portrait
        // or display width and height by the display height. Example: 300x90 on a 2400x1080
        // display becomes 90x300.
        if (!isFixedModeLayout(targetView) && isFixedLandscape(config)) {
            int swap = height;
            height = width;
            width = swap;
        }
        ThemeConfig displayConfig = config.config;
        int newWidth = Math.min(width, isFixedModeLayout(targetView) ? portraitWidth : displayConfig.width);
        int newHeight = Math.min(height, displayConfig.height);
        // Non-positive sizes leave the views untouched and return false without stamping the
        // layout.
        if (newWidth <= 0 || newHeight <= 0) {
            return false;
        }
        ViewGroup.LayoutParams layoutParams = collapsedView.getLayoutParams();
        boolean changed = spec != null && spec.expanded;
        if (layoutParams.width != newWidth || layoutParams.height != newHeight) {
            layoutParams.width = newWidth;
            layoutParams.height = newHeight;
            collapsedView.setLayoutParams(layoutParams);
            changed = true;
        }
        if (targetView.layoutMode == 2) {
            int padding = appContext.getResources().getDimensionPixelSize(com.telrevia.cook.R.dimen._4sdp);
            ViewGroup.LayoutParams realParams = realView.getLayoutParams();
            int paddedWidth = newWidth + padding;
            if (realParams.width != paddedWidth || realParams.height != newHeight + padding) {
                realParams.width = paddedWidth;
                realParams.height = newHeight + padding;
                realView.setLayoutParams(realParams);
                changed = true;
            }
        }
        targetView.lastUpdateTime = generation;
        if (changed) {
            targetView.invalidate();
        }
        return changed;
    }

    /**
     * Active only when the ticket is the current one, still valid for service, generation, layout
     * and fixed mode, and ticketState reports it ready.
     */
    public static boolean isTicketActive() {
        PendingLayoutRequest ticket = activeTicket;
        return ticket != null && isTicketValid(ticket) && ticketState.isReady(ticket.token);
    }

    /**
     * Issues a new ticket for the secondary window, main thread only, after releasing any previous
     * one. The lock object must be the current service and own an attached fixed-mode secondary
     * window; otherwise null is returned. A granted ticket advances ticketState's timestamp, sets
     * state 2, makes queued layout passes stale, cancels touches on the secondary window and
     * reapplies the windows.
     */
    public static PendingLayoutRequest acquireTicket(Object accessibility) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Unlock return ticket requires Main");
        }
        if (activeTicket != null) {
            releaseTicket(activeTicket, false);
        }
        CookOrientationRootLayout secondary = findLayoutByRole(2);
        boolean canAccept = accessibility != null && accessibility == accessibilityService && accessibility == AppHolder.getService()
                && secondary != null && secondary.accessibilityService == accessibility && secondary.isAttachedToWindow()
                && isFixedModeLayout(secondary);
        TokenState state = ticketState;
        long token;
        if (!canAccept) {
            token = -1L;
        } else {
            token = state.timestamp += 1L;
            state.state = 2;
        }
        if (token < 0) {
            return null;
        }
        PendingLayoutRequest ticket = activeTicket = new PendingLayoutRequest(token, accessibility, transitionState.generation, secondary);
        requestToken++;
        secondary.cancelTouchEvent();
        refreshLayouts(false);
        secondary.invalidate();
        return ticket;
    }

    /**
     * True for the ticket's own layout while the ticket is valid; applyLayoutParams uses it to
     * keep that window untouchable.
     */
    public static boolean isLayoutTicketActive(CookOrientationRootLayout layout) {
        PendingLayoutRequest ticket = activeTicket;
        return ticket != null && ticket.layout == layout && isTicketValid(ticket);
    }

    /**
     * Returns every window to its resting state: cancels the opening animation, restarts
     * transitionState, clears the pin and the pending transition, and reapplies each window.
     */
    public static void resetLayouts() {
        cancelOpeningAnimation();
        transitionState.begin();
        pinnedLayout = null;
        transitionProgress = 1.0f;
        pendingTransitionId = -1L;
        ArrayList<CookOrientationRootLayout> copy = new ArrayList<>(layouts);
        for (CookOrientationRootLayout layout : copy) {
            layout.cancelPendingDraw();
            applyLayoutSafely(layout);
            layout.invalidate();
        }
    }

    /**
     * Registers or unregisters displayListener on the main handler; nothing happens without a
     * DisplayManager or when already in the requested state.
     */
    public static void setDisplayListening(boolean listen) {
        DisplayManager manager = displayManager;
        if (manager != null && displayListenerRegistered != listen) {
            if (listen) {
                manager.registerDisplayListener(displayListener, mainHandler);
            } else {
                manager.unregisterDisplayListener(displayListener);
            }
            displayListenerRegistered = listen;
        }
    }

    /**
     * Cancels each collapsed view's size animation and puts back the size saved in it when both
     * axes are positive, then resets the owner's orientation to its notchState.
     */
    public static void restoreViewSizes() {
        for (CookOrientationRootLayout layout : layouts) {
            for (String name : new String[]{"collapsed_empty_iv", "collapsed_real_iv"}) {
                View view = layout.findViewByName(name);
                if (view != null) {
                    SizeAnimator animator = SizeAnimator.findFor(view);
                    if (animator != null) {
                        int width = animator.savedWidth;
                        int height = animator.savedHeight;
                        animator.cancel(false);
                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                        if (layoutParams != null && width > 0 && height > 0) {
                            layoutParams.width = width;
                            layoutParams.height = height;
                            view.setLayoutParams(layoutParams);
                        }
                    }
                }
            }
        }
        AppHolder.requireOrientationOwner().setOrientation(AppHolder.requireOrientationOwner().notchState);
    }

    /**
     * True when the layout's stamp is older than generation, the layout has role 1 or 2, and it
     * belongs to the owner's service; the instanceof check also rejects a null owner before its
     * service is read.
     */
    public static boolean needsResize(CookOrientationRootLayout layout, NativeWindowOwner views) {
        return generation > layout.lastUpdateTime && (layout.layoutMode == 1 || layout.layoutMode == 2)
                && (views instanceof NativeWindowOwner) && layout.accessibilityService == views.service;
    }

    /**
     * Releases only the current ticket with a matching timestamp in state 2 or 3: state becomes 5,
     * the ticket is detached with its callback dropped, and windows are reapplied. With invalidate
     * and a context, a new series of layout passes starts.
     */
    public static void releaseTicket(PendingLayoutRequest ticket, boolean invalidate) {
        if (ticket == null || activeTicket != ticket) {
            return;
        }
        TokenState state = ticketState;
        if (!state.matchesTimestamp(ticket.token)) {
            return;
        }
        int s = state.state;
        if (s == 2 || s == 3) {
            state.state = 5;
            activeTicket = null;
            ticket.afterLayout = null;
            refreshLayouts(false);
            ticket.layout.invalidate();
            if (invalidate && appContext != null) {
                bumpGeneration();
            }
        }
    }

    /**
     * Starts a rotation switch outside fixed mode: releases the ticket, records which windows were
     * showing content (the primary counts when the last transition was done), sets switching and
     * restarts transitionState, then reapplies the windows, which hides them while switching. A
     * call during a switch only dismisses the island.
     */
    public static void onDisplayRotated() {
        NotchUtils.dismissIsland(null, null);
        if (switching) {
            return;
        }
        if (activeTicket != null) {
            releaseTicket(activeTicket, false);
        }
        boolean isDone = transitionState.isDone();
        for (CookOrientationRootLayout layout : layouts) {
            layout.wasVisible = layout.isShownOnWindow() && (layout.isCollapsedViewVisible() || (isDone && layout.layoutMode == 1));
        }
        switching = true;
        pinnedLayout = null;
        lastDisplaySize = null;
        cancelOpeningAnimation();
        transitionState.begin();
        pendingTransitionId = -1L;
        scheduleRefresh();
        ArrayList<CookOrientationRootLayout> copy = new ArrayList<>(layouts);
        for (CookOrientationRootLayout layout : copy) {
            layout.cancelPendingDraw();
            layout.cancelTouchEvent();
            applyLayoutSafely(layout);
            layout.invalidate();
        }
    }

    /**
     * Every window except layoutMode 4 is blocked while the overlay retracts or is expanded.
     */
    public static boolean isTransitionBlocked(CookOrientationRootLayout layout) {
        return layout.layoutMode != 4 && (NotchOverlayManager.isRetracting || NotchOverlayManager.isExpanded);
    }

    /**
     * Checks every binding of the ticket: current, ready, locked to the current service, created
     * in the current transition generation, and on an attached fixed-mode layout of that same
     * service.
     */
    public static boolean isTicketValid(PendingLayoutRequest ticket) {
        return ticket != null && activeTicket == ticket && ticketState.isReady(ticket.token) && ticket.lock == accessibilityService
                && ticket.lock == AppHolder.getService() && ticket.timestamp == transitionState.generation
                && ticket.layout.accessibilityService == ticket.lock && ticket.layout.isAttachedToWindow() && isFixedModeLayout(ticket.layout);
    }

    /**
     * Committed snapshot, or the pending one before the first commit; null until any snapshot
     * exists.
     */
    public static ThemeSnapshot currentConfigOrDefault() {
        ThemeSnapshot config = currentConfig;
        return config == null ? pendingConfig : config;
    }

    /**
     * A window may be used outside transitions and switches while enabled, when it has no service
     * or the current one.
     */
    public static boolean canUseLayout(CookOrientationRootLayout layout) {
        return !transitioning && !switching && enabled
                && (layout.accessibilityService == null || layout.accessibilityService == AppHolder.getService());
    }

    /**
     * Fixed landscape means a landscape-sized display at an odd rotation while the owner's notch
     * mode is VisibilityMode.Fixed; a null snapshot never qualifies.
     */
    public static boolean isFixedLandscape(ThemeSnapshot config) {
        return config != null && config.config.width > config.config.height && (config.config.rotation & 1) != 0
                && AppHolder.requireOrientationOwner().notchMode == VisibilityMode.Fixed;
    }

    /**
     * True when the view is one of the two collapsed image views of any layout.
     */
    public static boolean isNotchView(View view) {
        if (view != null) {
            for (CookOrientationRootLayout layout : layouts) {
                if (view == layout.findViewByName("collapsed_empty_iv") || view == layout.findViewByName("collapsed_real_iv")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Busy while settings or display changes are queued or any transition or switch runs.
     */
    public static boolean isBusy() {
        return sizeRefreshPending || displayChangePending || transitioning || switching || transitionState.isActive();
    }

    /**
     * Outside fixed mode, returns false when the display turned away from the committed rotation,
     * after starting the switch and, unless pendingConfig already has that rotation, requesting a
     * new display change. Returns true otherwise.
     */
    public static boolean handleRotationUpdate(CookOrientationRootLayout view) {
        if (!fixedOrientationActive && currentConfig != null) {
            int rotation = currentRotation();
            if (rotation >= 0 && rotation != currentConfig.config.rotation) {
                onDisplayRotated();
                ThemeSnapshot pending = pendingConfig;
                if (pending != null && pending.config.rotation == rotation) {
                    return false;
                }
                onScreenChanged(view.getContext(), false);
                return false;
            }
        }
        return true;
    }

    /**
     * True when the layout is queued in ChargeIslandHelper.pendingHides; for such a window
     * applyLayoutParams neither records its untouchable flag nor clears it.
     */
    public static boolean isAttachedToFrame(CookOrientationRootLayout layout) {
        if (layout == null) {
            return false;
        }
        ArrayList pendingHides = ChargeIslandHelper.pendingHides;
        for (Object entry : pendingHides) {
            if (((OverlayEntry) entry).view == layout) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the same render eligibility check as updateNotchState without its side effects; false
     * when context, layouts or key views are missing.
     */
    public static boolean shouldAutoHide() {
        if (appContext == null || layouts.isEmpty()) {
            return false;
        }
        DynamicNotchScroller scroller = AppHolder.getScroller();
        View backView = AppHolder.requireOrientationOwner().views.emptySmallLayout;
        View emptyView = AppHolder.requireOrientationOwner().views.emptyCollapsedLayout;
        if (scroller == null || backView == null || emptyView == null) {
            return false;
        }
        PowerManager powerManager = (PowerManager) appContext.getSystemService("power");
        KeyguardManager keyguardManager = (KeyguardManager) appContext.getSystemService("keyguard");
        boolean presenting = false;
        for (CookOrientationRootLayout layout : layouts) {
            if ((layout.layoutMode == 4 || layout.layoutMode == 3) && layout.isScrollerActive()) {
                presenting = true;
            }
            if (layout.layoutMode == 2 && layout.isScreenLocked()) {
                presenting = true;
            }
        }
        boolean isNotchReady = AppHolder.requireOrientationOwner().isNotchReady();
        boolean autoHide = ((SharedPreferences) AppHolder.requireOrientationOwner().preferences.secondary).getBoolean("key_auto_hide_at_unused", false);
        boolean isInteractive = powerManager != null && powerManager.isInteractive();
        boolean isKeyguardLocked = keyguardManager != null && keyguardManager.isKeyguardLocked();
        boolean hideInLockscreen = ((SharedPreferences) AppHolder.requireOrientationOwner().preferences.secondary).getBoolean("key_hide_in_lockscreen", false);
        boolean modeAllowed = enabled && !transitioning && !switching && !transitionState.isActive()
                && accessibilityService == AppHolder.getService() && AppHolder.requireOrientationOwner().isModeAllowed(false);
        boolean shouldShowNotch = AppHolder.requireOrientationOwner().shouldShowNotch();
        boolean scrollerReady = NotchPageManager.isStable(scroller) && scroller.isAttachedToWindow() && backView.isAttachedToWindow()
                && emptyView.isAttachedToWindow();
        boolean hasNoVisiblePages = NotchPageManager.hasNoVisiblePages(scroller);
        boolean isIdle = NotchPageManager.isIdle(scroller);
        boolean blocked = NotchViewRegistry.shouldSkip(scroller) || NotchState.isSuppressed();
        AppHolder.requireOrientationOwner();
        boolean assistant;
        if (!IslandOverlayController.overlayAttached) {
            AppHolder.requireOrientationOwner();
            assistant = IslandOverlayController.isOverlayActive() || IslandSuppressor.suppressed;
        } else {
            assistant = true;
        }
        return RenderHelper.isEligibleForRender(isNotchReady, autoHide, isInteractive, isKeyguardLocked, hideInLockscreen, modeAllowed,
                shouldShowNotch, scrollerReady, hasNoVisiblePages, isIdle, presenting, blocked, assistant);
    }

    /**
     * Reapplies every window except layoutMode 4, through the fixed path for fixed-mode layouts,
     * and schedules a refresh.
     */
    public static void refreshAllLayouts() {
        ArrayList<CookOrientationRootLayout> copy = new ArrayList<>(layouts);
        for (CookOrientationRootLayout layout : copy) {
            if (layout.layoutMode != 4) {
                if (isFixedModeLayout(layout)) {
                    applyFixedLayout(layout);
                } else {
                    applyLayoutSafely(layout);
                }
                layout.invalidate();
            }
        }
        scheduleRefresh();
    }

    /**
     * Fills outRect with the screen bounds of the back view and outRadius[0] with its corner
     * radius, half its height when it is not a RoundedClipLayout. A secondary window with an
     * active scroller wins over a primary with content, and an active layoutMode 4 window returns
     * false. With filterHidden, hidden windows are skipped and a shown layoutMode 3 collapsed view
     * is added to pushRects.
     */
    public static boolean findBackBounds(RectF outRect, float[] outRadius, ArrayList<RectF> pushRects, boolean filterHidden) {
        CookOrientationRootLayout secondary = null;
        CookOrientationRootLayout primary = null;
        CookOrientationRootLayout morph = null;
        for (CookOrientationRootLayout layout : layouts) {
            if (!layout.isShownOnWindow()) {
                continue;
            }
            if (layout.layoutMode == 4) {
                if (layout.isScrollerActive()) {
                    return false;
                }
                continue;
            }
            if (filterHidden) {
                ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
                if (layoutParams instanceof WindowManager.LayoutParams && ((WindowManager.LayoutParams) layoutParams).alpha <= 0.01f) {
                    continue;
                }
            }
            if (layout.layoutMode == 2 && layout.isScrollerActive()) {
                secondary = layout;
            } else if (layout.layoutMode == 1 && layout.isCollapsedViewVisible()) {
                primary = layout;
            } else if (layout.layoutMode == 3 && layout.isScrollerActive() && layout.getAlpha() > 0.01f) {
                morph = layout;
            }
        }
        CookOrientationRootLayout backParent = secondary != null ? secondary : primary;
        if (backParent == null) {
            return false;
        }
        View backView = backParent.findViewByName(backParent == secondary ? "backParentRealSmall" : "backParentEmptySmall");
        // A back view of 2 px or less in either axis counts as not laid out.
        if (backView == null || backView.getWidth() <= 2 || backView.getHeight() <= 2) {
            return false;
        }
        int[] originXY = new int[2];
        backView.getLocationOnScreen(originXY);
        outRect.set((float) originXY[0], (float) originXY[1], (float) (originXY[0] + backView.getWidth()),
                (float) (originXY[1] + backView.getHeight()));
        outRadius[0] = backView instanceof RoundedClipLayout ? ((RoundedClipLayout) backView).getRadius() : ((float) backView.getHeight()) * 0.5f;
        if (filterHidden && morph != null && pushRects != null) {
            View roundedCollapsed = morph.findViewByName("layoutRoundedCollapsed");
            if (roundedCollapsed != null && roundedCollapsed.getWidth() > 2 && roundedCollapsed.getHeight() > 2) {
                roundedCollapsed.getLocationOnScreen(originXY);
                pushRects.add(new RectF((float) originXY[0], (float) originXY[1], (float) (originXY[0] + roundedCollapsed.getWidth()),
                        (float) (originXY[1] + roundedCollapsed.getHeight())));
            }
        }
        return true;
    }

    /**
     * Reacts to a fixed-mode layout change made outside this class's own updates. A secondary
     * window that now shows its scroller releases its ticket. A primary that lost content,
     * visibility or touch, or a secondary that gained unlocked content, triggers a page move when
     * the scroller reports no visible pages, or a new layout pass when the owner is not animating.
     */
    public static void onLayoutChanged(CookOrientationRootLayout layout) {
        NotchUtils.refreshActiveIsland();
        if (!isFixedModeLayout(layout) || appContext == null || updatingLayout || computing || !layout.isAttachedToWindow()) {
            return;
        }
        if (layout.layoutMode == 2 && layout.isScrollerActive()) {
            PendingLayoutRequest ticket = activeTicket;
            if (ticket != null && ticket.layout == layout) {
                releaseTicket(ticket, false);
            }
        }
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        boolean isShown = layout.isShownOnWindow() && layout.getAlpha() > 0.01f
                && (!(lp instanceof WindowManager.LayoutParams) || ((WindowManager.LayoutParams) lp).alpha > 0.01f);
        boolean isPrimary = layout.layoutMode == 1;
        boolean isSecondary = layout.layoutMode == 2;
        boolean hasOwnContent = layout.isCollapsedViewVisible();
        boolean notFocusable = isNotFocusable(layout);
        boolean secondaryLocked = layout.layoutMode == 2 && layout.isScreenLocked();
        // A primary window that lost its content, or a secondary one that gained it, needs a new layout pass
        if (!(isPrimary ? !hasOwnContent || !isShown || notFocusable : isSecondary && hasOwnContent && !secondaryLocked)) {
            return;
        }
        DynamicNotchScroller scroller = AppHolder.getScroller();
        if (scroller == null) {
            return;
        }
        if (NotchPageManager.hasNoVisiblePages(scroller)) {
            FlexibleRelativeLayout page = NotchPageManager.getSingleVisiblePage(scroller);
            if (page != null) {
                scheduleLayoutFor(scroller, page);
            }
            return;
        }
        if (!AppHolder.requireOrientationOwner().isAnimating()) {
            bumpGeneration();
        }
    }

    /**
     * True when there is no committed snapshot, its display config differs, or any window other
     * than layoutMode 4 is off its default position, rotated or scaled.
     */
    public static boolean isConfigChanged(ThemeSnapshot newConfig) {
        ThemeSnapshot current = currentConfig;
        if (current == null || !newConfig.config.equals(current.config)) {
            return true;
        }
        for (CookOrientationRootLayout layout : layouts) {
            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            if (layoutParams instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) layoutParams;
                if (layout.layoutMode != 4 && (!isAtDefaultPosition(layout, params) || layout.getRotation() != 0.0f
                        || layout.getScaleX() != 1.0f || layout.getScaleY() != 1.0f)) {
                    return true;
                }
            }
        }
        return false;
    }

    static {
        // Both state machines start in state 1; enabled starts true, gravity top-center until
        // completeRotation sets it, and transitionProgress 1 with pendingTransitionId -1 are the
        // idle values the resets write back.
        TransitionState state = new TransitionState();
        state.state = 1;
        transitionState = state;
        layouts = new ArrayList<>();
        TokenState tokenState = new TokenState();
        tokenState.state = 1;
        ticketState = tokenState;
        transitionProgress = 1.0f;
        enabled = true;
        gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        pendingTransitionId = -1L;
        displayListener = new DisplayChangeListener2();
        preferenceListener = new IslandPrefsListener();
    }
}
