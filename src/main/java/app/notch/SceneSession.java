/*
 * One class serves three scene modes, and the constructor used fixes kind and decides which
 * meaning each generic field has. The standby mode keeps one StandbyClockController per
 * ClockFaceType. Opening, dismissing and closing run on the main thread and require the owner to
 * be active. Delayed work is captured against stateVersion, which every cancel or release bumps.
 * The quick screenshot mode reports readiness by returning the first unmet condition as an
 * exception, or null, instead of throwing. The call settings mode only releases its settings and
 * call controllers on close and edits call switches through them.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Objects;

// kind 0 backs the call settings screen, kind 1 the quick screenshot scene, kind 2 the standby scene.
public final class SceneSession implements AutoCloseable {
    public final int kind;
    public Object owner;
    public AutoCloseable target;
    public Object context;
    /**
     * Its type varies by kind. powerOrHandler is a CookSettingsController for kind 0, a
     * PowerManager for kind 1 and the main Handler for kind 2. handlerOrSlots is a
     * CallNotchController, the main Handler and the clock EnumMap, respectively.
     */
    public Object powerOrHandler;
    public Object handlerOrSlots;
    public Object pendingTask;
    public Object contentCallback;
    /**
     * Incremented by dispatchEvent, cancelPendingTimeout and releaseCallback, even when nothing
     * was pending.
     */
    public long stateVersion;
    public boolean closed;

    public static ClockFaceType slotToDisplay(LayoutType slot) {
        if (slot == LayoutType.ANALOG_STANDBY) return ClockFaceType.ANALOG;
        if (slot == LayoutType.DIGITAL_STANDBY) return ClockFaceType.DIGITAL;
        // Only the two standby layouts map to a face. Any other slot, null included, throws
        // IllegalArgumentException.
        throw new IllegalArgumentException("Not a Standby slot: " + slot);
    }
    public static void checkMainThreadQuick() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Quick screenshot requires Main");
        }
    }
    public void dispatchEvent(String reason) {
        checkMainThreadQuick();
        stateVersion++;
        // In kind 1, contentCallback holds the current screenshot ticket, which is cancelled with
        // the given reason.
        QuickScreenshotTicket currentTicket = (QuickScreenshotTicket) contentCallback;
        if (currentTicket != null) {
            currentTicket.cancelWith(reason);
        }
    }

    public static void checkMainThreadStandby() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Standby requires Main");
        }
    }
    public void assertOwnerActive() {
        checkMainThreadStandby();
        if (!isOwnerActive()) {
            throw new IllegalStateException("Standby owner released");
        }
    }
    public boolean isOwnerActive() {
        // Both conditions must hold: the session must not be closed, and the target context must
        // still treat the owner's service as the active one.
        return !closed && ((IslandContext) target).isActiveService(((NativeWindowOwner) this.owner).service);
    }
    public void cancelPendingTimeout() {
        stateVersion++;
        DelayedTask3 currentTimeoutTask = (DelayedTask3) pendingTask;
        if (currentTimeoutTask != null) {
            ((Handler) powerOrHandler).removeCallbacks(currentTimeoutTask);
            pendingTask = null;
        }
    }
    public void releaseCallback() {
        // Cast as a TimedRequest here. It is cancelled and dropped, and pendingTask is cleared as
        // well.
        stateVersion++;
        TimedRequest currentRequest = (TimedRequest) contentCallback;
        if (currentRequest != null) {
            currentRequest.cancel();
            contentCallback = null;
        }
        pendingTask = null;
    }

    public SceneSession(IslandContext context, NativeWindowOwner service) {
        this.kind = 2;
        // The handler and clock map are created before the main-thread check, so constructing this
        // off the main thread still throws.
        this.powerOrHandler = new Handler(Looper.getMainLooper());
        this.handlerOrSlots = new EnumMap(ClockFaceType.class);
        checkMainThreadStandby();
        this.owner = service;
        // The scene is the NativeScene, the island context that can be closed.
        this.target = (AutoCloseable) Objects.requireNonNull(context);
        // For the standby mode, context holds the island's animation controller, used by
        // hideIfEmpty.
        this.context = context.session.getAnimationController();
    }

    public SceneSession(IslandContext owner, QuickViewController target) {
        this.kind = 1;
        this.handlerOrSlots = new Handler(Looper.getMainLooper());
        // Kind 1 starts with the string "idle" in pendingTask.
        this.pendingTask = "idle";
        checkMainThreadQuick();
        this.owner = Objects.requireNonNull(owner);
        this.target = target;
        this.context = Objects.requireNonNull(owner.service);
        this.powerOrHandler = Objects.requireNonNull(((Context) this.context).getSystemService(PowerManager.class), "actual power state");
    }

    public SceneSession() {
        this.kind = 0;
    }

    public void scheduleSettingsRestore(ClockFaceType displayType, boolean run) {
        assertOwnerActive();
        // The one-element array is shared by the dismiss callback and the delayed task, so the
        // task can see a failure recorded by the callback.
        Exception[] failureHolder = new Exception[]{null};
        this.dismissAttempt(displayType, new TaskCompletionCallback(this, 27, failureHolder));
        ((IslandAnimationController)this.context).hideIfEmpty();
        this.cancelPendingTimeout();
        // Read after cancelPendingTimeout has bumped the version, so the new task holds the latest
        // value. Any later cancel or release moves the version past it.
        long version = this.stateVersion;
        DelayedTask3 task = new DelayedTask3(this, version, failureHolder, run, 2);
        this.pendingTask = task;
        // postDelayed returns false when the main looper is exiting. That case throws instead of
        // leaving a task stored that will never run.
        if (!((Handler)this.powerOrHandler).postDelayed(task, 500L)) {
            throw new IllegalStateException("Standby settings post rejected");
        }
    }
    public IslandPresentation openStandby(ClockFaceType displayType, ResultCallback12 onComplete) {
        assertOwnerActive();
        IslandContext context = (IslandContext) this.target;
        if (!context.prefs.isIslandEnabled()) {
            throw new IllegalStateException("Standby source master gate denied");
        }
        // Opening requires the content presence to be bound, and the island must be enabled.
        if (this.contentCallback == null) {
            throw new IllegalStateException("Standby content not bound");
        }
        context.logEvent("standby-open");
        this.cancelPendingTimeout();
        EnumMap clocks = (EnumMap)this.handlerOrSlots;
        // Controllers are created on first use and kept per face. Each open cancels that
        // controller's earlier work before starting a new page.
        StandbyClockController controller = (StandbyClockController)clocks.get(displayType);
        if (controller == null) {
            controller = new StandbyClockController(this, displayType);
            clocks.put(displayType, controller);
        }
        controller.cancelAll();
        IslandPresentation trigger = controller.transitions.newPageFor(true, onComplete);
        controller.animation = trigger;
        trigger.runSafely(new PresentationHook(controller, trigger, 2));
        return trigger;
    }
    /**
     * The standby clock whose slot is shown (visibility 0), or null when no face is up. The slot
     * lookup throws once the visibility owner is uninstalled.
     */
    public StandbyClockController current() {
        // An EnumMap iterates in enum declaration order, so if two faces were visible the first
        // one in that order would be returned.
        for (Object value : ((EnumMap) this.handlerOrSlots).values()) {
            StandbyClockController controller = (StandbyClockController) value;
            if (((NativeWindowOwner) this.owner).visibilityOwner.expandedSlot(controller.standbyType).visibility == View.VISIBLE) {
                return controller;
            }
        }
        return null;
    }

    public void dismissAttempt(ClockFaceType displayType, ResultCallback12 onComplete) {
        this.assertOwnerActive();
        StandbyClockController controller = (StandbyClockController)((EnumMap)this.handlerOrSlots).get(displayType);
        // With no controller, or a slot that is not visible, the callback completes at once with
        // two nulls and no transition starts.
        if (controller == null || ((NativeWindowOwner)this.owner).visibilityOwner.expandedSlot(controller.standbyType).visibility != View.VISIBLE) {
            onComplete.onResult(null, null);
            return;
        }
        controller.cancelAll();
        controller.endStamp = SystemClock.elapsedRealtime();
        ((NativeWindowOwner)controller.host.owner).visibilityOwner.setExpandedVisibility(controller.standbyType, 8);
        // The caller's callback is wrapped with the controller, so it runs only when the
        // transition completes.
        TaskCompletionCallback wrappedComplete = new TaskCompletionCallback(controller, 28, onComplete);
        IslandPresentation trigger = controller.transitions.newPageFor(false, wrappedComplete);
        controller.animation = trigger;
        trigger.runSafely(new PresentationHook(controller, trigger, 0));
    }
    @Override
    public void close() {
        switch (this.kind) {
            case 0:
                this.closed = false;
                // Release order: the pending request, then the call's running flag, then scoped
                // resources, the call controller, the settings controller and the route. Each
                // non-null reference is closed and then cleared.
                this.releaseCallback();
                CallNotchController call = (CallNotchController) this.handlerOrSlots;
                if (call != null) {
                    call.running = false;
                }
                ScopedResources resources = (ScopedResources) this.context;
                if (resources != null) {
                    resources.close();
                }
                this.context = null;
                call = (CallNotchController) this.handlerOrSlots;
                if (call != null) {
                    call.close();
                }
                this.handlerOrSlots = null;
                CookSettingsController prefs = (CookSettingsController) this.powerOrHandler;
                if (prefs != null) {
                    prefs.close();
                }
                this.powerOrHandler = null;
                FeatureRoute feature = (FeatureRoute) this.target;
                if (feature instanceof AutoCloseable) {
                    // A failing route cleanup is logged and swallowed, so owner and target are
                    // still cleared.
                    try {
                        ResourceUtils.closeObject((AutoCloseable) feature);
                    } catch (Exception e) {
                        Log.e("CookCallSettings", "Call route cleanup failed", e);
                    }
                }
                this.owner = null;
                this.target = null;
                return;

            case 1:
                checkMainThreadQuick();
                // Closing twice is a no-op. The first close cancels the ticket with the reason
                // "close" and drops every queued callback on the handler.
                if (closed) return;
                closed = true;
                dispatchEvent("close");
                ((Handler) handlerOrSlots).removeCallbacksAndMessages(null);
                return;

            default:
                checkMainThreadStandby();
                if (closed) return;
                cancelPendingTimeout();
                EnumMap activeClocks = (EnumMap) handlerOrSlots;
                RuntimeException failure = null;
                // Every clock is dismissed even if some throw. The first RuntimeException is kept,
                // and later ones are added to it as suppressed.
                for (StandbyClockController clock : (Collection<StandbyClockController>) activeClocks.values()) {
                    try { clock.dismiss(); }
                    catch (RuntimeException error) {
                        if (failure == null) failure = error;
                        else failure.addSuppressed(error);
                    }
                }
                // Set only after the dismiss loop, which calls code that checks the owner is still
                // active.
                closed = true;
                ((Handler) powerOrHandler).removeCallbacksAndMessages(null);
                try {
                    ContentStateManager presence = (ContentStateManager) contentCallback;
                    if (presence != null) presence.close();
                } catch (RuntimeException error) {
                    if (failure == null) failure = error;
                    else failure.addSuppressed(error);
                } finally {
                    contentCallback = null;
                    activeClocks.clear();
                }
                if (failure != null) throw failure;
        }
    }

    public boolean isActivityGone() {
        // Returns false only when closed is true, context and powerOrHandler are both set, and the
        // activity is present, not finishing and not destroyed. Every other case returns true.
        if (closed && context != null && powerOrHandler != null) {
            Activity activity = (Activity) owner;
            if (activity != null && !activity.isFinishing() && !((Activity) owner).isDestroyed()) {
                return false;
            }
        }
        return true;
    }

    public NotifController buildCallMainState() {
        NotifController controller = ((CookSettingsController) powerOrHandler).loadCallSettings();
        boolean callMainEnabled = controller.getSetting(SwitchSetting.CALL_MAIN)
                && ActivityPolicy.isActivityReady((Activity) this.owner);
        // The setting map is copied into a new EnumMap, and only the copy's CALL_MAIN is replaced
        // by the stored value ANDed with activity readiness.
        EnumMap state = new EnumMap((EnumMap) controller.target);
        state.put(SwitchSetting.CALL_MAIN, callMainEnabled);
        return new NotifController(state);
    }

    public boolean updateCallPopup(SwitchSetting setting, boolean enabled) {
        boolean callFeature = setting == SwitchSetting.CALL_MAIN
                || setting == SwitchSetting.OTHER_CALL_MAIN
                || setting == SwitchSetting.ONGOING_CALL_NOTCH;
        // The old value is read before saving. For the three call switches, the geometry is
        // adjusted before the save, even if the save then fails.
        boolean wasEnabled = ((CookSettingsController) powerOrHandler).loadCallSettings().getSetting(setting);
        if (callFeature) {
            NotchPageManager.applyManualGeometry(wasEnabled, enabled);
        }
        if (!((CookSettingsController) powerOrHandler).setCallSetting(setting, enabled)) {
            return false;
        }
        if (callFeature && wasEnabled != enabled) {
            // The page is dispatched only for a call switch whose value actually changed. Example:
            // CALL_MAIN going from true to false saves, then dispatches page 19 with false.
            // OTHER_CALL_MAIN uses page 18.
            NotchFocusController.dispatchPage(setting == SwitchSetting.OTHER_CALL_MAIN ? 18 : 19, enabled);
        }
        return true;
    }

    public boolean hasScreenshotAction() {
        // Below API 28 this returns false, and on API 28 and 29 true. From API 30,
        // getSystemActions is queried for the screenshot action.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return true;
        }
        List<AccessibilityNodeInfo.AccessibilityAction> actions =
                ((AccessibilityService) this.context).getSystemActions();
        if (actions != null) {
            for (AccessibilityNodeInfo.AccessibilityAction action : actions) {
                if (action != null && action.getId() == AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT) {
                    return true;
                }
            }
        }
        return false;
    }

    public IllegalStateException checkScreenshotReady() {
        // Checks run in a fixed order, and the first one that fails supplies the message. A null
        // return means every check passed, and nothing is thrown here.
        if (closed
                || !((IslandContext) owner).isActiveService((AccessibilityService) context)
                || AppHolder.orientationOwner != ((IslandContext) owner).config) {
            return new IllegalStateException("Screenshot scene released");
        }
        if (!((PowerManager) this.powerOrHandler).isInteractive()) {
            return new IllegalStateException("Screenshot requires interactive screen");
        }
        if (!((QuickViewController) target).isVisibleNow()) {
            return new IllegalStateException("Screenshot requires actual visible Quick");
        }
        if (isAssistantSuppressed()) {
            return new IllegalStateException("Screenshot suppressed by current assistant");
        }
        if (!((IslandContext) owner).session.isBound()) {
            return new IllegalStateException("Screenshot native window owner unavailable");
        }
        NotificationSession session = ((IslandContext) owner).session;
        session.getClass();
        NotificationSession.requireMainThread();
        // Also unavailable when the EXPIRY slot is visible but the session has no native owner.
        if (!session.isBound() || (session.visibilityState.expandedSlot(LayoutType.EXPIRY).visibility == 0
                && session.nativeOwner == null)) {
            return new IllegalStateException("UNBOUND im.r(false)/c2.b visible EXPIRY owner");
        }
        if (!hasScreenshotAction()) {
            return new IllegalStateException("System screenshot action9 unavailable");
        }
        return null;
    }

    public boolean isAssistantSuppressed() {
        // True when the overlay is attached or reports itself active.
        return IslandOverlayController.overlayAttached
                || IslandOverlayController.isOverlayActive();
    }
}
