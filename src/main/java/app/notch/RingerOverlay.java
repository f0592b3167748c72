/*
 * Shows a floating alert in an accessibility overlay window when the ringer mode changes to ring
 * (2), vibrate (1) or silent (0). Each mode has its own child layout and Lottie icon.
 * handleRingerIntent takes intents carrying android.media.EXTRA_RINGER_MODE. It hides the alert
 * while another island layout is expanded, drops repeated modes and modes whose preference is off,
 * and lazily adds the window through inflateAlertView. It then hands the chosen child to FlipHost
 * to show it, or swaps the child in place. hideAlert, hideAllAlertViews and stopAnimations reset
 * the views, and close tears everything down once.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.airbnb.lottie.LottieAnimationView;
import com.telrevia.cook.R;

import java.util.Objects;

public final class RingerOverlay implements AutoCloseable {

    // While any of these layouts is visible, the ringer alert stays hidden.
    public static final LayoutType[] ALERT_TYPES = {LayoutType.ONGOING_SYSTEM_CALL, LayoutType.ONGOING_OTHER_CALL,
            LayoutType.QUICK, LayoutType.MUSIC, LayoutType.CHARGING, LayoutType.EXPIRY, LayoutType.WELCOME,
            LayoutType.FIND_DIRECTION, LayoutType.INCOMING_SYSTEM_CALL, LayoutType.INCOMING_OTHER_CALL,
            LayoutType.NOTIFICATION, LayoutType.SINGLE_NOTIFICATION, LayoutType.BLUETOOTH, LayoutType.FACE_UNLOCK,
            LayoutType.ALARM, LayoutType.STOPWATCH, LayoutType.FLASH, LayoutType.TIMER, LayoutType.SCREEN_RECORDING,
            LayoutType.VOICE_RECORDING, LayoutType.WEATHER, LayoutType.UNASSIGNED, LayoutType.ANALOG_STANDBY,
            LayoutType.DIGITAL_STANDBY, LayoutType.CRICKET_SCORE, LayoutType.FOOTBALL_SCORE, LayoutType.ASK_AI,
            LayoutType.DOWNLOAD_UPLOAD};
    /**
     * The inflated window root. It is set only after the root has been added to the window
     * manager, so a non-null value makes inflateAlertView return early.
     */
    public View rootView;
    public WindowManager.LayoutParams layoutParams;
    public RelativeLayout silentAlertLayout;
    public MotionLayout motionLayout;
    public View silentLayout;
    public View vibrateLayout;
    public View ringLayout;
    public View activeChild;
    public LottieAnimationView silentLottie;
    public LottieAnimationView vibrationLottie;
    public LottieAnimationView ringLottie;
    public AudioManager audioManager;
    /**
     * Guards unregisterReceiver in close, so the receiver is unregistered at most once.
     */
    public boolean receiverRegistered;
    /**
     * Set by close. After that, isActive reports false and further close calls return at once.
     */
    public boolean closed;
    /**
     * The last ringer mode handled. The start value of -2 differs from every mode and from the -1
     * used when the extra is missing, so the first intent is never treated as a repeat.
     */
    public int lastRingerMode = -2;
    /**
     * Picks the icon for shakeCurrentIcon: 2 gives the ring icon, 1 the vibrate icon, and any
     * other value the silent icon.
     */
    public int currentRingerMode = -1;
    public final EventReceiver ringerReceiver = new EventReceiver(this, 9);
    public final NativeScene scene;
    public final FlipHost flipHost;

    /**
     * Throws IllegalStateException whenever the calling thread's looper is not the main looper,
     * including on threads that have no looper.
     */
    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Ringer requires Main");
        }
    }

    /**
     * Works through its cases in order. If any ALERT_TYPES layout is expanded, or the island is
     * disabled, the alert is hidden and lastRingerMode is synced to the live mode. If the mode
     * repeats, or its alert preference is off, nothing happens. Otherwise the alert is shown, or
     * its mode child is swapped when it is already expanded.
     */
    public static void handleRingerIntent(RingerOverlay ringerOverlay, Intent intent) {
        LayoutType[] layoutTypeArr = ALERT_TYPES;
        int index = 0;
        while (index < layoutTypeArr.length) {
            if (ringerOverlay.scene.state.expandedSlot(layoutTypeArr[index]).visibility == View.VISIBLE) {
                ringerOverlay.hideAlert(false);
                AudioManager audioManager = ringerOverlay.audioManager;
                // Recording the live mode here means a later intent for this same mode counts as a
                // repeat, even though no alert was shown. When there is no AudioManager, -2 is
                // stored, so the next intent always passes.
                ringerOverlay.lastRingerMode = audioManager != null ? audioManager.getRingerMode() : -2;
                return;
            }
            index++;
        }
        if (ringerOverlay.scene.prefs.isIslandEnabled()) {
            int intExtra = intent.getIntExtra("android.media.EXTRA_RINGER_MODE", -1);
            // Example: ring (2) and then vibrate (1) both pass this check, while a second vibrate
            // (1) is dropped here.
            if (intExtra != ringerOverlay.lastRingerMode) {
                ringerOverlay.lastRingerMode = intExtra;
                String prefKey = null;
                if (intExtra == 2) {
                    prefKey = "key_ring_alert_enable";
                } else if (intExtra == 1) {
                    prefKey = "key_vibrate_alert_enable";
                } else if (intExtra == 0) {
                    prefKey = "key_silent_alert_enable";
                }
                // A missing preference defaults to enabled. A mode outside 0 to 2, such as the -1
                // for an absent extra, leaves prefKey null, so only lastRingerMode changes.
                if (prefKey != null
                        && ((SharedPreferences) ringerOverlay.scene.prefs.secondary).getBoolean(prefKey, true)) {
                    MotionLayout motionLayout = ringerOverlay.motionLayout;
                    // The alert counts as showing when the motion layout rests in its end state,
                    // the scene marks the SILENT_ALERT slot visible, and one of the three mode
                    // children is visible. A null motionLayout short-circuits before the children
                    // are read.
                    boolean isShowing = motionLayout != null && motionLayout.getCurrentState() == R.id.end
                            && ringerOverlay.scene.state.expandedSlot(LayoutType.SILENT_ALERT).visibility == View.VISIBLE
                            && (ringerOverlay.silentLayout.getVisibility() == View.VISIBLE
                                    || ringerOverlay.vibrateLayout.getVisibility() == View.VISIBLE
                                    || ringerOverlay.ringLayout.getVisibility() == View.VISIBLE);
                    // An alert that is already showing only has FlipHost stopped, so it can be
                    // reused. Otherwise it is first reset to hidden with force.
                    if (isShowing) {
                        ringerOverlay.flipHost.stop();
                    } else {
                        ringerOverlay.hideAlert(true);
                    }
                    // Returns at once after the first successful call, so the window is added only
                    // once.
                    ringerOverlay.inflateAlertView();
                    IslandAnimationController controller = ringerOverlay.scene.session.getAnimationController();
                    // The alert is shown only when the island geometry is available, the island is
                    // still enabled, and more than 1000 ms have passed since
                    // CookUiHelper.lastStamp. In every other case, the alert is force-hidden
                    // instead.
                    if (controller.geometry.isAvailable() && ringerOverlay.scene.prefs.isIslandEnabled()
                            && SystemClock.elapsedRealtime() - CookUiHelper.lastStamp > 1000L) {
                        final FlipHost flipHost = ringerOverlay.flipHost;
                        flipHost.setCallback(null);
                        // Running animations are stopped and all three children are reset to GONE,
                        // so only the newly chosen mode child becomes visible.
                        ringerOverlay.stopAnimations();
                        ringerOverlay.hideAllAlertViews();
                        ringerOverlay.currentRingerMode = intExtra;
                        View ca = ringerOverlay.silentLayout;
                        // Chooses the child: 2 gives ring, 1 gives vibrate, and 0 keeps the silent
                        // child set as the default above.
                        if (intExtra == 2) {
                            ca = ringerOverlay.ringLayout;
                        } else if (intExtra == 1) {
                            ca = ringerOverlay.vibrateLayout;
                        }
                        ringerOverlay.activeChild = ca;
                        if (isShowing) {
                            // Already expanded: swap the visible mode child in place.
                            flipHost.stop();
                            final CornerRadiusController cornerRadiusController = flipHost.cornerController;
                            // Throws when off the main thread, before the corner controller's
                            // display root is switched to the new child.
                            CornerRadiusController.requireMain();
                            Objects.requireNonNull(ca, "actual ringer mode child");
                            cornerRadiusController.displayRoot = ca;
                            // The show time is refreshed and the container's alpha and animation
                            // are reset. Then the icon shakes, the new child fades in from
                            // transparent over 10 ms, and scheduleHide runs again.
                            flipHost.shownAt = SystemClock.elapsedRealtime();
                            flipHost.container.clearAnimation();
                            flipHost.container.setAlpha(1.0F);
                            flipHost.overlay.shakeCurrentIcon();
                            // Any fade still running on this child is cancelled first, so the new
                            // fade starts cleanly from alpha 0.
                            ca.animate().withEndAction(null).cancel();
                            ca.setAlpha(0.0F);
                            ca.setVisibility(View.VISIBLE);
                            ca.animate().alpha(1.0F).setDuration(10L).start();
                            flipHost.scheduleHide();
                            return;
                        }
                        // When the alert is not yet showing, FlipHost presents the chosen child
                        // from scratch.
                        flipHost.stop();
                        flipHost.showView(ca);
                        return;
                    }
                    ringerOverlay.hideAlert(true);
                }
            }
            return;
        }
        ringerOverlay.hideAlert(false);
        AudioManager audioManager = ringerOverlay.audioManager;
        ringerOverlay.lastRingerMode = audioManager != null ? audioManager.getRingerMode() : -2;
    }

    /**
     * Only wires the scene to a FlipHost that refers back to this overlay. No views exist until
     * inflateAlertView runs.
     */
    public RingerOverlay(NativeScene nativeScene) {
        Objects.requireNonNull(nativeScene);
        this.scene = nativeScene;
        this.flipHost = new FlipHost(nativeScene, this);
    }

    /**
     * Cancels animations on each inflated mode child and leaves it GONE at full alpha, so the next
     * show starts from a known state. Children that are still null, before inflation or after
     * close, are skipped.
     */
    public final void hideAllAlertViews() {
        View[] views;
        views = new View[]{this.silentLayout, this.vibrateLayout, this.ringLayout};
        int index = 0;
        while (index < 3) {
            View view = views[index];
            if (view != null) {
                view.animate().withEndAction(null).cancel();
                view.clearAnimation();
                view.setVisibility(View.GONE);
                view.setAlpha(1.0F);
            }
            index++;
        }
    }

    /**
     * Idempotent teardown that must run on the main thread. Each step sits in a finally of the
     * step before it, so a failure while hiding, unregistering, closing FlipHost, removing the
     * window or unbinding the slot still lets every later step and the field clearing run. If
     * several steps throw, the exception raised last is the one that propagates.
     */
    @Override
    public final void close() {
        final NativeScene scene = this.scene;
        final LayoutType type = LayoutType.SILENT_ALERT;
        checkMainThread();
        if (this.closed) {
            return;
        }
        try {
            hideAlert(true);
        } finally {
            // closed is set before the remaining steps, so a repeated close returns early even
            // when this one throws partway through.
            this.closed = true;
            try {
                if (this.receiverRegistered) {
                    this.receiverRegistered = false;
                    scene.service.unregisterReceiver(this.ringerReceiver);
                }
            } finally {
                try {
                    this.flipHost.close();
                } finally {
                    try {
                        View root = this.rootView;
                        if (root != null) {
                            root.findViewById(R.id.viewSilentExtra).setOnTouchListener(null);
                            try {
                                IslandSuppressor.unwatchPreDraw(scene.windowOwner, this.rootView);
                            } finally {
                                // The root is removed only while it is attached, so a window that
                                // was never added or has already been removed is skipped.
                                if (this.rootView.isAttachedToWindow()) {
                                    scene.windowOwner.windowManager.removeViewImmediate(this.rootView);
                                }
                            }
                        }
                    } finally {
                        try {
                            // Unbinds the scene's SILENT_ALERT slot, so it no longer refers to the
                            // removed container.
                            scene.state.bindExpandedView(type, null);
                        } finally {
                            this.rootView = null;
                            this.layoutParams = null;
                            this.silentAlertLayout = null;
                            this.motionLayout = null;
                            this.activeChild = null;
                            this.audioManager = null;
                            this.silentLayout = null;
                            this.vibrateLayout = null;
                            this.ringLayout = null;
                            this.silentLottie = null;
                            this.vibrationLottie = null;
                            this.ringLottie = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * True only while the overlay is not closed and the scene still reports its service as active.
     */
    public final boolean isActive() {
        return (!this.closed && this.scene.isActiveService(this.scene.service));
    }

    /**
     * Stops the flip host and, if the alert is inflated, resets it to hidden. force forces the reset;
     * without it, the reset happens only when the scene state or the container says visible.
     * Animations are stopped even if the reset throws.
     */
    public final void hideAlert(final boolean force) {
        final LayoutType type = LayoutType.SILENT_ALERT;
        checkMainThread();
        try {
            this.flipHost.stop();
        } finally {
            final RelativeLayout relativeLayout = this.silentAlertLayout;
            if (relativeLayout != null && (force || this.scene.state.expandedSlot(type).visibility == View.VISIBLE
                    || relativeLayout.getVisibility() == View.VISIBLE)) {
                try {
                    relativeLayout.animate().withEndAction(null).cancel();
                    relativeLayout.clearAnimation();
                    relativeLayout.setVisibility(View.GONE);
                    relativeLayout.setAlpha(1.0F);
                    // 8 is View.GONE, which keeps the scene's slot state in step with the
                    // container.
                    this.scene.state.setExpandedVisibility(type, 8);
                    this.hideAllAlertViews();
                } finally {
                    this.stopAnimations();
                }
            }
        }
    }

    /**
     * Builds the alert once. It inflates the layout, caches the container, the motion layout, the
     * three mode children and the three Lottie views, and each lookup throws if its view is
     * missing. It then adds the root as a translucent accessibility overlay at the notch's width
     * and y position, and finally binds the views into the scene slot and into FlipHost.
     */
    public final void inflateAlertView() {
        if (this.rootView != null) {
            return;
        }
        final View inflate = LayoutInflater.from(this.scene.views.emptySmallLayout.getContext()).inflate(R.layout.layout_notch_big_volume_alert, null);
        final View alertRoot = inflate.findViewById(R.id.layoutSilentAlert);
        Objects.requireNonNull(alertRoot);
        this.silentAlertLayout = (RelativeLayout)alertRoot;
        final View motionView = inflate.findViewById(R.id.silentAlertMotionLayout);
        Objects.requireNonNull(motionView);
        this.motionLayout = (MotionLayout)motionView;
        // bgSilentLayout is only checked to exist; no reference to it is kept.
        Objects.requireNonNull(inflate.findViewById(R.id.bgSilentLayout));
        final View silentView = inflate.findViewById(R.id.visibleSilentAlertLayout);
        Objects.requireNonNull(silentView);
        this.silentLayout = silentView;
        final View vibrateView = inflate.findViewById(R.id.visibleVibrateAlertLayout);
        Objects.requireNonNull(vibrateView);
        this.vibrateLayout = vibrateView;
        final View ringView = inflate.findViewById(R.id.visibleRingAlertLayout);
        Objects.requireNonNull(ringView);
        this.ringLayout = ringView;
        // The scene's states leave the three pages' visibility to this class.
        for (final int state : new int[]{R.id.start, R.id.end}) {
            for (final View page : new View[]{this.silentLayout, this.vibrateLayout, this.ringLayout}) {
                this.motionLayout.getConstraintSet(state).setVisibilityMode(page.getId(), ConstraintSet.VISIBILITY_MODE_IGNORE);
            }
        }
        final View silentLottieView = inflate.findViewById(R.id.lottie_silent);
        Objects.requireNonNull((LottieAnimationView)silentLottieView);
        this.silentLottie = (LottieAnimationView)silentLottieView;
        final View vibrationLottieView = inflate.findViewById(R.id.lottie_vibration);
        Objects.requireNonNull((LottieAnimationView)vibrationLottieView);
        this.vibrationLottie = (LottieAnimationView)vibrationLottieView;
        final View ringLottieView = inflate.findViewById(R.id.lottie_ring);
        Objects.requireNonNull((LottieAnimationView)ringLottieView);
        this.ringLottie = (LottieAnimationView)ringLottieView;
        final LottieAnimationView[] array = new LottieAnimationView[3];
        array[0] = this.silentLottie;
        array[1] = this.vibrationLottie;
        array[2] = (LottieAnimationView)ringLottieView;
        for (int i = 0; i < 3; ++i) {
            // All three icons are drawn with Lottie's hardware render mode.
            array[i].setRenderMode(com.airbnb.lottie.RenderMode.HARDWARE);
        }
        final View extraView = inflate.findViewById(R.id.viewSilentExtra);
        Objects.requireNonNull(extraView);
        extraView.setOnTouchListener(new TouchHandler(this, 6));
        // Width MATCH_PARENT (-1) and height WRAP_CONTENT (-2). The width is replaced below with
        // the notch width.
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(-1, -2, WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, -2147220728, PixelFormat.TRANSLUCENT);
        this.layoutParams = layoutParams;
        layoutParams.gravity = Gravity.TOP;
        layoutParams.x = 0;
        final NativeScene scene = this.scene;
        final NotchSettings settings = scene.prefs;
        final int yCoordinate = settings.getYCoordinate();
        // A negative stored y combined with notch style 2 falls back to the settings' default y.
        // In every other case the stored value is used as is, even when it is negative.
        if (yCoordinate < 0 && settings.getNotchStyle() == 2) {
            layoutParams.y = settings.defaultYCoordinate();
        }
        else {
            layoutParams.y = yCoordinate;
        }
        final NativeWindowOwner config = scene.windowOwner;
        final WindowManager windowManager = config.windowManager;
        final AccessibilityService service = scene.service;
        final NotchInfo fromDisplay = NotchInfo.fromDisplay(service, windowManager, settings.isFoldingConfigEnabled());
        Objects.requireNonNull(fromDisplay, "actual ringer display geometry");
        layoutParams.width = fromDisplay.getNotchWidth(service, false);
        // A width under 1 pixel aborts before addView, so no window is added. rootView then stays
        // null, and a later call tries again.
        if (layoutParams.width < 1) {
            throw new IllegalStateException("Original ringer width is unavailable");
        }
        config.windowManager.addView(inflate, layoutParams);
        this.rootView = inflate;
        scene.state.bindExpandedView(LayoutType.SILENT_ALERT, this.silentAlertLayout);
        final View silentLayout = this.silentLayout;
        final FlipHost flipHost = this.flipHost;
        flipHost.rootView = inflate;
        Objects.requireNonNull(layoutParams);
        flipHost.layoutParams = layoutParams;
        flipHost.container = this.silentAlertLayout;
        flipHost.motionLayout = this.motionLayout;
        // FlipHost gets the same root, params, container and motion layout, and its corner
        // controller is bound to the container, the silent child and the motion layout.
        flipHost.cornerController.bindExpandedViews(this.silentAlertLayout, silentLayout, this.motionLayout, new DimenSupplier(0));
        IslandSuppressor.checkFirstDraw(config, inflate);
    }

    /**
     * Plays the Lottie icon for currentRingerMode. For any mode other than 0, it also runs a shake
     * animation on the container: the ring shake for 2 and the vibrate shake otherwise.
     * inflateAlertView must have run first, because the views are used without null checks.
     */
    public final void shakeCurrentIcon() {
        final LottieAnimationView lottieAnimationView = (this.currentRingerMode == 2) ? this.ringLottie : (this.currentRingerMode == 1) ? this.vibrationLottie : this.silentLottie;
        // playAnimation() is only called on an attached view.
        if (lottieAnimationView.isAttachedToWindow()) {
            lottieAnimationView.playAnimation();
        }
        if (this.currentRingerMode != 0) {
            Animation loadAnimation;
            if (this.currentRingerMode == 2) {
                loadAnimation = AnimationUtils.loadAnimation(this.scene.service, R.anim.shake_animation_ring);
            }
            else {
                loadAnimation = AnimationUtils.loadAnimation(this.scene.service, R.anim.shake_animation_vb);
            }
            this.silentAlertLayout.startAnimation(loadAnimation);
        }
    }

    /**
     * Lottie fields that are still null, before inflation or after close, are skipped.
     */
    public final void stopAnimations() {
        RuntimeException t = null;
        final LottieAnimationView[] array = new LottieAnimationView[3];
        array[0] = this.silentLottie;
        array[1] = this.vibrationLottie;
        array[2] = this.ringLottie;
        // Stop every animation, then report the first failure with the rest suppressed.
        for (int length = array.length, i = 0; i < length; ++i) {
            final LottieAnimationView lottieAnimationView = array[i];
            if (lottieAnimationView != null) {
                try {
                    lottieAnimationView.cancelAnimation();
                } catch (RuntimeException error) {
                    if (t == null) {
                        t = error;
                    }
                    else {
                        t.addSuppressed(error);
                    }
                }
            }
        }
        if (t != null) {
            throw t;
        }
    }
}
