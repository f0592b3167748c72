package app.notch;

import android.animation.ValueAnimator;
import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.telrevia.cook.R;

import cook.display.CookOrientationRootLayout;

import java.util.Objects;
import java.util.concurrent.CancellationException;

public final class IslandAnimationController implements AutoCloseable {
    /**
     * Nineteen page types, indexed by resolveOffset's slot and scanned in full by hideIfEmpty,
     * whose bound of 19 matches this length; SINGLE_NOTIFICATION, CHARGING and other types absent
     * here never keep the shield shown.
     */
    public static final LayoutType[] pageOrder = {LayoutType.QUICK, LayoutType.NOTIFICATION, LayoutType.MUSIC, LayoutType.EXPIRY, LayoutType.ALARM, LayoutType.STOPWATCH, LayoutType.TIMER, LayoutType.FLASH, LayoutType.SCREEN_RECORDING, LayoutType.VOICE_RECORDING, LayoutType.WEATHER, LayoutType.ONGOING_SYSTEM_CALL, LayoutType.ONGOING_OTHER_CALL, LayoutType.ANALOG_STANDBY, LayoutType.DIGITAL_STANDBY, LayoutType.CRICKET_SCORE, LayoutType.FOOTBALL_SCORE, LayoutType.ASK_AI, LayoutType.DOWNLOAD_UPLOAD};
    /**
     * Null until loadIslandEnabled first runs; afterwards it holds the last value read from the
     * "isIslandEnabled" preference, and volatile makes that write visible to other threads.
     */
    public volatile Boolean islandEnabled;
    /**
     * Set by close and never cleared; isReady reads it, so once true every ready-gated method does
     * nothing or returns null.
     */
    public volatile boolean closed;
    // elapsedRealtime of the last notification expand.
    public long expandedAt;
    public final SharedPreferences preferences;
    public final PreferenceChangeListener preferenceListener;
    public final NativeWindowOwner host;
    public final NativeScene sceneOwner;
    public final NotificationPanelView layoutHost;
    public final NotchFeatureHelper sceneController;
    public final NotchViews layouts;
    public final ViewVisibilityOwner pageStates;
    public final DataSourceHolder sharedState;
    public final NotchGeometryOwner geometry;
    /** The big (root) layout's overlay window: the owner's window manager and its layout params. */
    public final OverlayWindow window;

    public IslandAnimationController(NativeWindowOwner hostbinding, NativeScene notchscene, NotificationPanelView notificationgroup, NotchFeatureHelper notchcontroller) {
        // Built before the main-thread check so that the final field is assigned; it is registered
        // only as the constructor's last step, after every other field is set.
        this.preferenceListener = new PreferenceChangeListener(this, 17);
        requireMainThread();
        this.host = hostbinding;
        this.sceneOwner = Objects.requireNonNull(notchscene, "actual service scene owner");
        // The scene must have been created for this same window owner and service; otherwise the
        // shared owners copied below would belong to another host.
        if (notchscene.windowOwner != hostbinding || notchscene.service != hostbinding.service) {
            throw new IllegalArgumentException("Animation Host/Scene mismatch");
        }
        this.layoutHost = notificationgroup;
        this.sceneController = notchcontroller;
        this.layouts = hostbinding.views;
        this.pageStates = hostbinding.visibilityOwner;
        this.sharedState = Objects.requireNonNull(notchscene.shortcutOwner, "shared jb/g4 state");
        this.geometry = Objects.requireNonNull(notchscene.flashOwner, "shared production geometry");
        this.window = new OverlayWindow(hostbinding.windowManager, hostbinding.bigParams);
        // The owner's primary preference store; the same instance is used for registration here
        // and for unregistration in close.
        this.preferences = (SharedPreferences) hostbinding.preferences.primary;
        this.preferences.registerOnSharedPreferenceChangeListener(this.preferenceListener);
    }

    /**
     * Returns the big root layout only while isReady holds, so callers get null after close or
     * when the scene no longer considers the host's service active.
     */
    public CookOrientationRootLayout getRootLayout() {
        if (isReady()) {
            return this.layouts.bigLayout;
        }
        return null;
    }

    /** True while the orientation driver holds the root window touch-locked. */
    public boolean isWindowLocked() {
        CookOrientationRootLayout root = getRootLayout();
        return root != null && root.touchLocked;
    }

    public boolean isAnimationRunning() {
        return this.sceneOwner.lockGate.isFeatureActive(false);
    }

    public boolean isApplicationInForeground() {
        // Foreground is inferred as the inverse of the window owner reporting attached windows.
        return !this.host.hasAttachedWindows();
    }

    public boolean isFlexibleNotch() {
        int rotation = this.host.logicalRotation;
        // Rotation 0 or 2 (0° or 180° by getRotationAngle) always counts as flexible; at 1 or 3,
        // only the Flexible notch mode does.
        return rotation == 0 || rotation == 2 || this.host.notchMode == VisibilityMode.Flexible;
    }

    public RelativeLayout getSmallBackLayout() {
        // Null when realSmallLayout is null or has no such child; a child of another class throws
        // through findViewOfType.
        return (RelativeLayout) findViewOfType(this.layouts.realSmallLayout, R.id.backParentRealSmall, RelativeLayout.class);
    }

    public void setCallbacks(Handler handler, Runnable runnable) {
        // The pair is read back by prepareTransition, and nothing here clears it, so the last
        // registered callback stays the one that gets removed.
        this.sharedState.callbackHandler = handler;
        this.sharedState.callbackRunnable = runnable;
    }

    /** Marks the shared notification state as dismissing (or not). */
    public void setDismissing(boolean dismissing) {
        this.sharedState.dismissing = dismissing;
    }

    /** Removes the pending collapse callback, so it cannot run during the transition about to start. */
    public void prepareTransition() {
        Handler handler = this.sharedState.callbackHandler;
        Runnable runnable = this.sharedState.callbackRunnable;
        // Both must be set; with either one missing there is nothing to remove and the call does
        // nothing.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Hides the views a page put over the island (NativeWindowOwner.overlayView). The shield stays:
     * the transition session shows it while transitions run.
     */
    public void hideOverlays() {
        View overlay = this.host.overlayView;
        if (overlay != null) {
            overlay.setVisibility(View.GONE);
        }
    }

    public void sendWindowEvent() {
        // Passes a null service once the controller is not ready, because getAccessibilityService
        // gates on isReady.
        this.sceneOwner.transition.applyTargetLayout(getAccessibilityService(), 5, null, false);
    }

    public static RelativeLayout asRelativeLayout(View view) {
        // Null passes through, but any non-null view that is not a RelativeLayout throws
        // IllegalStateException rather than returning null.
        if (view == null) {
            return null;
        }
        if (view instanceof RelativeLayout) {
            return (RelativeLayout) view;
        }
        throw new IllegalStateException("Wrong native RelativeLayout");
    }

    public void hideIsland() {
        this.sceneOwner.layoutOwner.refreshIsland(false);
    }

    public float computeNotchPosition() {
        getAccessibilityService();
        // Combines the density-adjusted geometry value, the _3sdp dimension in pixels and the
        // "second_round_notch_pos" preference, which defaults to true when unset.
        return NativeReturnOwner.computeTranslation(this.geometry.computeDensityAdjusted(), this.host.service.getResources().getDimensionPixelSize(R.dimen._3sdp), this.sceneOwner.getPrefBoolean("second_round_notch_pos", true));
    }

    public int getRotationAngle() {
        // Converts the quarter-turn index to degrees: logicalRotation 3 gives 270.
        return this.host.logicalRotation * 90;
    }

    /**
     * Vertical offset of the expanded page in the given pageOrder slot: the top of its view, or 0
     * while the page has no view.
     */
    public int resolveOffset(int slot) {
        // slot must be 0 to 18; any other value throws ArrayIndexOutOfBoundsException on
        // pageOrder.
        View view = this.pageStates.expandedSlot(pageOrder[slot]).view;
        return view != null ? view.getTop() : 0;
    }

    /**
     * True when the window is turned away from its natural rotation (logicalRotation 1 to 3).
     */
    public boolean isRotated() {
        return this.host.logicalRotation != 0;
    }

    /**
     * Whether the display reports a cutout: from the current window insets on API 30+, from the
     * default display before that. API 26 and 27 have no cutout API and count as none.
     */
    public boolean hasCutout() {
        DisplayCutout cutout = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // getCurrentWindowMetrics exists from API 30, so this branch reads the cutout from the
            // window's current insets.
            WindowInsets insets = this.host.windowManager.getCurrentWindowMetrics().getWindowInsets();
            cutout = insets != null ? insets.getDisplayCutout() : null;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cutout = this.host.windowManager.getDefaultDisplay().getCutout();
        }
        return cutout != null;
    }

    public boolean isFixedNotch() {
        return this.host.notchMode == VisibilityMode.Fixed;
    }

    public void release() {
        // Only asks the idle timer to run its hide check; nothing in this controller changes.
        this.sceneOwner.idleTimer.requestHideCheck();
    }

    public boolean isFlagEnabled() {
        // True when the system has turned animators off, because ValueAnimator.areAnimatorsEnabled
        // reports false for a zero animator duration scale.
        return !ValueAnimator.areAnimatorsEnabled();
    }

    public boolean isFrozen() {
        return this.sceneController.controller.frozenState.frozen;
    }

    public void hideIfEmpty() {
        LayoutType[] layouttypeArr = pageOrder;
        // The bound of 19 equals pageOrder.length, so every listed page is checked.
        for (int i = 0; i < 19; i++) {
            // Keep the shield while any page is still visible
            if (this.pageStates.expandedSlot(layouttypeArr[i]).visibility == 0) {
                return;
            }
        }
        // Reached only when no pageOrder slot records 0 (View.VISIBLE); a null shield is
        // tolerated.
        View view = this.host.shieldView;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public boolean isReady() {
        // Both conditions matter: closed covers close, and isActiveService rejects a host whose
        // service the scene no longer treats as current.
        return !this.closed && this.sceneOwner.isActiveService(this.host.service);
    }

    public void setSceneEnabled(boolean flag) {
        this.sceneOwner.restoreLayers(flag);
    }

    public boolean isBusy() {
        return this.sceneOwner.lockGate.canShowNotchScroller();
    }

    public boolean isPaused() {
        return this.sceneOwner.lockGate.canExpandNotch();
    }

    public int getIslandSize(Context context) {
        NotchGeometryOwner geometry = this.geometry;
        // Fails through checkNotClosed when the geometry owner is closed; the context argument
        // does not affect the result.
        geometry.checkNotClosed();
        return geometry.geometrySource.getNotchWidthPref();
    }

    public int getNotchHeight() {
        NotchGeometryOwner geometry = this.geometry;
        geometry.checkNotClosed();
        SharedPreferences geometryPreferences = (SharedPreferences) geometry.prefs.primary;
        // The default is 34 dp in pixels, used only when "notchHeight" is unset: density 2.75
        // gives 93.5, which rounds to 94.
        float size = geometry.geometrySource.service.getResources().getDisplayMetrics().density * 34.0F;
        // Math.round would turn NaN into 0, so a NaN size is rejected instead.
        if (Float.isNaN(size)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        return geometryPreferences.getInt("notchHeight", Math.round(size));
    }

    public int getImageHeight(Context context) {
        // With no context the default is 0; otherwise it is the _4sdp dimension in pixels.
        int height = context == null ? 0 : context.getResources().getDimensionPixelSize(R.dimen._4sdp);
        try {
            // Any failure, including the ClassCastException that getInt throws when the key holds
            // another type, keeps the default height.
            height = ((SharedPreferences) this.host.preferences.secondary).getInt("key_notif_img_height", height);
        } catch (Exception unused) {
        }
        return height;
    }

    public void dismissPage(VersionedRef object) {
        // Does nothing once the controller is not ready.
        if (!isReady()) {
            return;
        }
        Handler handler = NotchFocusController.mainHandler;
        // A valid reference marks its tracker settled and attaches the pre-draw hook before the
        // overlay clear; the clear below runs in every ready case.
        if (object != null && object.isValid()) {
            NotificationFocusTracker focustracker = object.owner;
            focustracker.focusSettled = true;
            focustracker.attachPreDraw();
            NotchFocusController.dispatchClearOverlay();
        }
        NotchFocusController.dispatchClearOverlay();
    }

    public void refreshPage(VersionedRef object) {
        // Runs only while ready, with at least one active entry, and while the multi-notification
        // page is not recorded VISIBLE.
        if (isReady() && this.sharedState.activeCount() != 0 && this.pageStates.expandedSlot(LayoutType.NOTIFICATION).visibility != 0) {
            if (object == null) {
                // Without a reference, the flag is dispatched only when no focus tracker is
                // active; with a valid reference it is always dispatched; an invalid reference
                // dispatches nothing, but the overlay clear still runs.
                if (NotchFocusController.activeFocus == null) {
                    NotchFocusController.dispatchFlag(false);
                }
            } else {
                Handler handler = NotchFocusController.mainHandler;
                if (object.isValid()) {
                    NotchFocusController.dispatchFlag(false);
                }
            }
            NotchFocusController.dispatchClearOverlay();
        }
    }

    public void resetPage(VersionedRef object, Runnable runnable) {
        // This method does not check isReady first.
        NotificationSession notificationsession = this.sceneOwner.session;
        NotificationPresenter notificationcoordinator = notificationsession.notifCoordinator;
        if (notificationcoordinator != null) {
            NotificationPresenter.checkMainThread();
            if (runnable != null) {
                ShowSuccessTask flashlighttimeout = notificationcoordinator.popupTimeout;
                // The match is by identity only: the popup timeout is removed and forgotten only
                // when the given runnable is the very task currently stored, so a stale runnable
                // cannot cancel a newer timeout.
                if (flashlighttimeout == runnable) {
                    if (notificationcoordinator.popupHandler != null) {
                        notificationcoordinator.popupHandler.removeCallbacks(flashlighttimeout);
                    }
                    notificationcoordinator.popupTimeout = null;
                }
            }
        }
        Handler handler = NotchFocusController.mainHandler;
        if (object != null && object.owner.isFocusValid()) {
            NotificationFocusTracker focustracker = object.owner;
            // Stale references are ignored: updateNotificationLayout increments lastFocusEvent on
            // each focus restart, so a reference made at version 4 no longer matches once the
            // tracker is at 5.
            if (object.version == focustracker.lastFocusEvent) {
                // The matching reference becomes the listener, and the tracker returns to pending,
                // unsettled and unlocked, with any pending timeout cancelled.
                focustracker.focusListener = object;
                focustracker.hasPendingFocus = true;
                focustracker.focusSettled = false;
                focustracker.focusLocked = false;
                focustracker.cancelPendingTimeout();
            }
        }
    }

    public void setPageActive(Object object, boolean flag) {
        if (isReady()) {
            Handler handler = NotchFocusController.mainHandler;
            // Anything that is not a valid VersionedRef is ignored.
            if (object instanceof VersionedRef && ((VersionedRef) object).isValid()) {
                // false dispatches the flag with true and stops; true locks the tracker's focus,
                // attaches the pre-draw hook and clears the overlay.
                if (!flag) {
                    NotchFocusController.dispatchFlag(true);
                    return;
                }
                NotificationFocusTracker focustracker = ((VersionedRef) object).owner;
                focustracker.focusLocked = true;
                focustracker.attachPreDraw();
                NotchFocusController.dispatchClearOverlay();
            }
        }
    }

    public boolean commitPending() {
        NativeScene service = this.sceneOwner;
        // The lambda reads mediaCtl.active each time it is invoked, rather than capturing the
        // value at this call.
        return service.lockGate.canShowWithSuppliers(() -> service.mediaCtl.active, new SettingsCondition(service, 0));
    }

    public boolean loadIslandEnabled() {
        // Defaults to false when unset and caches the result in islandEnabled.
        boolean enabled = this.preferences.getBoolean("isIslandEnabled", false);
        this.islandEnabled = enabled;
        return enabled;
    }

    public boolean loadAutoHideSetting() {
        // Defaults to false and copies the value into the window owner's autoHideUnused.
        boolean autoHide = this.sceneOwner.getPrefBoolean("key_auto_hide_at_unused", false);
        this.host.autoHideUnused = autoHide;
        return autoHide;
    }

    public int getFlashlightCount() {
        // Returns the small FLASHLIGHT slot's recorded visibility value, where 0 is View.VISIBLE,
        // rather than a number of flashlights.
        return this.pageStates.smallSlot(NotchLayoutType.FLASHLIGHT).visibility;
    }

    public RelativeLayout getEmptySmallLayout() {
        return (RelativeLayout) findViewOfType(this.layouts.emptySmallLayout, R.id.backParentEmptySmall, RelativeLayout.class);
    }

    public void bindLayout(MotionLayout motionLayout, Object owner) {
        requireMainThread();
        // requireNonNull rejects a null layout; put returns the owner that was bound to the layout
        // before.
        Object previousOwner = this.sharedState.ownerByLayout.put(Objects.requireNonNull(motionLayout), owner);
        // Replacing an owner cancels the old one when it is Cancelable; rebinding the same owner
        // leaves it running.
        if (previousOwner != owner && (previousOwner instanceof Cancelable)) {
            ((Cancelable) previousOwner).cancel();
        }
    }

    public boolean isBoundTo(MotionLayout motionLayout, Object owner) {
        requireMainThread();
        // Compares owners by identity, and answers false after close or when the service is no
        // longer active.
        if (isReady() && this.sharedState.ownerByLayout.get(motionLayout) == owner) {
            return true;
        }
        return false;
    }

    public ActionState createRenderer(ResultCallback12 xcallback) {
        return this.sceneController.controller.taskFactory.create(xcallback);
    }

    public ScheduledTask3 createSession(ResultCallback12 xcallback) {
        // The callback is wrapped in an ErrorForwarder before the transport owner builds the task.
        return this.sceneOwner.transportOwner.newTask(new ErrorForwarder(xcallback, 0));
    }

    public float getNotchOffset() {
        int dimensionPixelSize = this.host.service.getResources().getDimensionPixelSize(R.dimen._3sdp);
        // The sign follows the "second_round_notch_pos" preference (default true): with a 9 px
        // dimension the result is 9.0 when true and -9.0 when false.
        return this.sceneOwner.getPrefBoolean("second_round_notch_pos", true) ? dimensionPixelSize + 0.0f : 0.0f - dimensionPixelSize;
    }

    /** True while the single-notification page is recorded VISIBLE (showSingleNotification). */
    public boolean hasSingleNotification() {
        return this.pageStates.expandedSlot(LayoutType.SINGLE_NOTIFICATION).visibility == 0;
    }

    /** True while the multi-notification page is recorded VISIBLE (showNotification). */
    public boolean hasMultipleNotifications() {
        return this.pageStates.expandedSlot(LayoutType.NOTIFICATION).visibility == 0;
    }

    public RelativeLayout getNotificationLayout() {
        // Throws if the NOTIFICATION slot holds a view that is not a RelativeLayout; returns null
        // when the slot has no view.
        return asRelativeLayout(this.pageStates.expandedSlot(LayoutType.NOTIFICATION).view);
    }

    /** The expand line under the single notification card, or null. */
    public View separatorView() {
        return this.layoutHost.findView(R.id.relSingleNotifExpandLine, RelativeLayout.class);
    }

    public RelativeLayout getMapLayout() {
        return asRelativeLayout(this.pageStates.expandedSlot(LayoutType.FIND_DIRECTION).view);
    }

    public RelativeLayout getMusicLayout() {
        return asRelativeLayout(this.pageStates.expandedSlot(LayoutType.MUSIC).view);
    }

    public void showNotification() {
        ViewVisibilityOwner visibilitycontroller = this.pageStates;
        LayoutType layouttype = LayoutType.NOTIFICATION;
        // Read before the write so that the session refresh below happens only on a change into
        // VISIBLE.
        int lastState = visibilitycontroller.expandedSlot(layouttype).visibility;
        this.sharedState.visibilityOwner.setExpandedVisibility(layouttype, 0);
        updateNotificationLayout(this.sceneController.getMotionLayout(4));
        this.host.shieldView.setVisibility(View.VISIBLE);
        NotificationSession notifcontroller = this.sceneOwner.session;
        // The refresh needs a bound session with a coordinator and a page that was not VISIBLE
        // before, so repeated calls while the page is shown skip it.
        if (notifcontroller != null && notifcontroller.isBound() && notifcontroller.notifCoordinator != null && lastState != 0) {
            notifcontroller.refreshState();
        }
    }

    public void showSingleNotification() {
        LayoutType layouttype = LayoutType.SINGLE_NOTIFICATION;
        // Takes the same steps as showNotification for the single page, without the session
        // refresh.
        this.sharedState.visibilityOwner.setExpandedVisibility(layouttype, 0);
        updateNotificationLayout((MotionLayout) this.layoutHost.findView(R.id.singleNotifMotionLayout, MotionLayout.class));
        this.host.shieldView.setVisibility(View.VISIBLE);
    }

    public NotchSettings createPageSpec(int page) {
        View view;
        // Feature owners take precedence: page 12 goes to the flash session, 27 and 28 to the
        // content owner, 26 and 29 to the call owner and 14 to the nested scene owner, each only
        // when that owner exists; otherwise the page falls through to the generic mapping below.
        if (page == 12 && this.sceneOwner.flashSession != null) {
            if (page != 12) {
                throw new IllegalArgumentException("Actual FLASH page required");
            }
            TorchController flashlightsession = this.sceneOwner.flashSession;
            MotionHost dynamicoverlaycompat = flashlightsession.overlay;
            // The view and motion layout are null while the flash session has no overlay.
            return new NotchSettings(dynamicoverlaycompat == null ? null : dynamicoverlaycompat.view, dynamicoverlaycompat == null ? null : dynamicoverlaycompat.motionLayout, new DimenSupplier2(flashlightsession, 8), new DelayedTask(flashlightsession, 1));
        }
        if ((page == 27 || page == 28) && this.sceneOwner.contentOwner != null) {
            return this.sceneOwner.contentOwner.createPage(page);
        }
        if ((page == 26 || page == 29) && this.sceneOwner.callOwner != null) {
            return this.sceneOwner.callOwner.createCallView(page);
        }
        if (page == 14 && this.sceneOwner.sceneOwner != null) {
            return this.sceneOwner.sceneOwner.createPage(page);
        }
        // The converted index picks the LayoutType: for example, 3 selects NOTIFICATION and 4
        // selects MUSIC; values outside 0 to 28 throw.
        int sr = ResourceUtils.toZeroBased(page);
        LayoutType findDirection = LayoutType.FIND_DIRECTION;
        LayoutType layouttype = findDirection;
        switch (sr) {
            case 0:
                layouttype = LayoutType.CHARGING;
                break;
            case 1:
                layouttype = LayoutType.SILENT_ALERT;
                break;
            case 2:
                layouttype = LayoutType.SINGLE_NOTIFICATION;
                break;
            case 3:
                layouttype = LayoutType.NOTIFICATION;
                break;
            case 4:
                layouttype = LayoutType.MUSIC;
                break;
            case 5:
                layouttype = LayoutType.WEATHER;
                break;
            case 6:
                layouttype = LayoutType.ALARM;
                break;
            case 7:
                layouttype = LayoutType.STOPWATCH;
                break;
            case 8:
                layouttype = LayoutType.TIMER;
                break;
            case 9:
                layouttype = LayoutType.SCREEN_RECORDING;
                break;
            case 10:
                layouttype = LayoutType.VOICE_RECORDING;
                break;
            case 11:
                layouttype = LayoutType.FLASH;
                break;
            case 12:
                layouttype = findDirection;
                break;
            case 13:
                layouttype = LayoutType.BLUETOOTH;
                break;
            case 14:
                layouttype = LayoutType.QUICK;
                break;
            case 15:
                layouttype = LayoutType.ANALOG_STANDBY;
                break;
            case 16:
                layouttype = LayoutType.CRICKET_SCORE;
                break;
            case 17:
                layouttype = LayoutType.FOOTBALL_SCORE;
                break;
            case 18:
                layouttype = LayoutType.ASK_AI;
                break;
            case 19:
                layouttype = LayoutType.DOWNLOAD_UPLOAD;
                break;
            case 20:
                layouttype = LayoutType.DIGITAL_STANDBY;
                break;
            case 21:
                layouttype = LayoutType.EXPIRY;
                break;
            case 22:
                layouttype = LayoutType.WELCOME;
                break;
            case 23:
                layouttype = LayoutType.UNASSIGNED;
                break;
            case 24:
                layouttype = LayoutType.FACE_UNLOCK;
                break;
            case 25:
                layouttype = LayoutType.INCOMING_SYSTEM_CALL;
                break;
            case 26:
                layouttype = LayoutType.INCOMING_OTHER_CALL;
                break;
            case 27:
                layouttype = LayoutType.ONGOING_OTHER_CALL;
                break;
            case 28:
                layouttype = LayoutType.ONGOING_SYSTEM_CALL;
                break;
            default:
                throw new IllegalArgumentException("Unknown source page ".concat(EnumNames.islandTypeNameOrNull(page)));
        }
        // Page 3 uses the notification panel's root layout rather than a page slot view.
        if (page == 3) {
            view = this.layoutHost.rootLayout;
        } else {
            view = this.pageStates.expandedSlot(layouttype).view;
        }
        MotionLayout motionLayout = this.sceneController.getMotionLayout(page);
        // The show callback is tied to the layout type, and the task to the raw page number.
        PageShowCallback pageShowingCallback = new PageShowCallback(this, layouttype);
        ActionTask2 pageTask = new ActionTask2(this, page, 2);
        // For page 13, when the helper's controller already has a FindDirection view, the producer
        // is loaded, and construction fails if the producer's own controller still reports a
        // FindDirection view after loading.
        if (page == 13) {
            NotchFeatureHelper helper = this.sceneController;
            if (helper.controller.visibilityState.expandedSlot(findDirection).view != null) {
                PageProducer producer = helper.controller.getProducer("na.l9");
                producer.ensureLoaded();
                if (producer.controller.pageStates.expandedSlot(findDirection).view != null) {
                    throw new IllegalStateException("Loaded FindDirection requires its original active producer");
                }
            }
        }
        return new NotchSettings(view, motionLayout, pageShowingCallback, pageTask);
    }

    public void unbindMotionLayout(MotionLayout motionLayout, Object owner) {
        requireMainThread();
        // Removes the entry only when it still belongs to owner, so a stale owner cannot unbind a
        // layout that bindLayout has since given to another owner.
        if (this.sharedState.ownerByLayout.get(motionLayout) == owner) {
            this.sharedState.ownerByLayout.remove(motionLayout);
        }
    }

    public void refreshNotchPosition() {
        this.host.updateNotchPosition();
    }

    public AccessibilityService getAccessibilityService() {
        // Null after close or when the scene no longer treats the service as active;
        // sendWindowEvent passes that null on.
        if (isReady()) {
            return this.host.service;
        }
        return null;
    }

    public float[] getLayoutOffset(RelativeLayout relativelayout, RelativeLayout relativelayout2) {
        // Gives the offset of the first layout from the second in root coordinates: lefts 40 and
        // 10 with tops 120 and 100 give {30, 20}; returns null when either bounds cannot be
        // computed.
        RectF first = new RectF();
        RectF second = new RectF();
        if (CookUtils.computeViewBoundsInRoot(relativelayout, first) && CookUtils.computeViewBoundsInRoot(relativelayout2, second)) {
            return new float[]{first.left - second.left, first.top - second.top};
        }
        return null;
    }

    public void updateNotificationLayout(MotionLayout motionlayout) {
        Object owner = motionlayout;
        DataSourceHolder logicmanager = this.sharedState;
        // Both steps require a bound notification timer owner; the pending pre-draw watcher is
        // cancelled before its reference is dropped below.
        NotificationPresenter notificationtimer = Objects.requireNonNull(logicmanager.timerOwner, "Notification timer owner has not been bound");
        NotificationPresenter.checkMainThread();
        PreDrawScheduler watcher = notificationtimer.preDrawWatcher;
        if (watcher != null) {
            watcher.cancel();
        }
        NotificationPresenter presenter = Objects.requireNonNull(logicmanager.timerOwner, "Notification timer owner has not been bound");
        NotificationPresenter.checkMainThread();
        // A presenter whose host is gone is treated as closed and rejected before any focus state
        // changes.
        if (presenter.host == null) {
            throw new IllegalStateException("Notification coordinator is closed");
        }
        presenter.preDrawWatcher = null;
        Object registeredOwner;
        // The focus owner is the object bound to this layout by bindLayout, or the layout itself
        // when nothing is bound; a null layout gives a null owner.
        if (motionlayout == null) {
            registeredOwner = null;
        } else {
            registeredOwner = logicmanager.ownerByLayout.get(motionlayout);
        }
        if (registeredOwner != null) {
            owner = registeredOwner;
        }
        NotificationFocusTracker focustracker = NotchFocusController.activeFocus;
        // The active tracker restarts when the owner changed, when it has no pending focus or when
        // its focus has already settled; an unchanged, still-pending focus is left as it is.
        if (focustracker != null && focustracker.isFocusValid() && (focustracker.focusOwner != owner || !focustracker.hasPendingFocus || focustracker.focusSettled)) {
            focustracker.focusOwner = owner;
            // Bumping the event counter invalidates every VersionedRef issued at the previous
            // version, and resetPage then ignores those references.
            focustracker.lastFocusEvent++;
            focustracker.focusListener = null;
            focustracker.hasPendingFocus = true;
            focustracker.focusSettled = false;
            focustracker.focusLocked = false;
            focustracker.cancelPendingTimeout();
        }
        NotchBinder binder = this.sceneController.controller.notchBinder;
        NotchBinder.requireMainThread();
        // The pre-draw is scheduled only while the binder is active.
        if (binder.isActive()) {
            try {
                NotificationPresenter boundPresenter = (NotificationPresenter) binder.view;
                NotificationPresenter.checkMainThread();
                if (boundPresenter.host == null) {
                    throw new IllegalStateException("Notification coordinator is closed");
                }
                boundPresenter.schedulePreDraw();
                return;
            } catch (Exception e) {
                if (!(e instanceof CancellationException)) {
                    ((NotchFeatureHelper) binder.state).handleException(e);
                }
            }
        }
    }

    public static void requireMainThread() {
        // Compares loopers by identity; a thread without a looper gets null and fails as well.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Native animation owner requires Main");
        }
    }

    public static View findViewOfType(View root, int id, Class type) {
        // A null root or a missing id gives null; a view of the wrong class throws, with the id in
        // the message.
        View findviewbyid = root == null ? null : root.findViewById(id);
        if (findviewbyid == null) {
            return null;
        }
        if (type.isInstance(findviewbyid)) {
            return (View) type.cast(findviewbyid);
        }
        throw new IllegalStateException(StringFormatter.prefixed(id, "Wrong native View type: "));
    }

    @Override
    public void close() {
        requireMainThread();
        // Repeat calls return early, so the listener is unregistered only once.
        if (this.closed) {
            return;
        }
        // closed is set before unregistering, so ready-gated methods stop at once.
        this.closed = true;
        this.preferences.unregisterOnSharedPreferenceChangeListener(this.preferenceListener);
    }
}
