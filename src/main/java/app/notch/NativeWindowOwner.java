/*
 * Builds and owns the five accessibility-overlay windows that draw the notch island: a full-screen
 * shield, the rounded, empty and real small layouts, and the big layout. The constructor reads the
 * display metrics and compares them with the configuration saved in the primary preferences to
 * derive the notch width and height. It then sizes the views, binds each NotchLayoutType slot in
 * the shared ViewVisibilityOwner, and creates the controllers and the NativeScene that later
 * methods reach through featureController; a RuntimeException during that controller setup is
 * undone before it is rethrown. attachWindows registers the screen receiver and adds the windows,
 * and close releases everything through a fixed series of cleanup steps, gathering their failures
 * into one exception. Between those two calls, the geometry methods place the windows from
 * preferences, rotation and slot visibility, and the state setters feed refreshNotch and the
 * overlay controller's updateNotch.
 */
package app.notch;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zentenix.notchscreenview.customviews.RoundedClipLayout;
import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

import cook.display.CookOrientationRootLayout;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * Holds the windows and their shared state for one accessibility service; compute() answers the
 * LazyValue query with the island setting, and close() is the one release path, guarded so its
 * cleanup steps run once.
 */
public final class NativeWindowOwner implements AutoCloseable, LazyValue {
    public static volatile Boolean cachedSupport;
    public boolean configChanged;
    /**
     * Cached "key_auto_hide_at_unused" setting: null until isAutoHideUnused first reads it, after
     * which that read value is returned without consulting the preferences again.
     */
    public Boolean autoHideUnused;
    /**
     * Set by attachWindows after the screen receiver is registered, so a repeated attach registers
     * it only once, and close runs the unregister step (LifecycleTask kind 5) only while it is
     * set.
     */
    public boolean receiverRegistered;
    /**
     * Set as the first step of close; most methods here return early, return false or throw once
     * it is true, and volatile makes the new value visible to a reader on another thread.
     */
    public volatile boolean released;
    /**
     * The aggregate failure of close: runSafely creates it on the first failing cleanup step and
     * attaches each failure to it as suppressed, and any later close throws it again.
     */
    public IllegalStateException cleanupError;
    /**
     * Set only after close has run every cleanup step; a close call that finds released set but
     * this flag clear is a reentrant call made while cleanup is still running.
     */
    public boolean closeStarted;
    /**
     * Package whose rules apply now: isNotchAllowedForApp reads its "hidenotch_" key and
     * isBoostingBlocked passes it to the game-mode check; null means no per-app rule applies.
     */
    public String packageKey;
    /**
     * State read by the geometry methods: 1 lets the small notch grow to the minimum width and
     * shifts its X, -1 with camera hiding on places it at the camera position, and moving from -2
     * to a non-negative value retracts the expanded overlay in setOrientationState.
     */
    public int notchState;
    /**
     * Last value given to setOrientation; -2 blocks expansion of the overlay, and non-negative
     * values refresh the notch.
     */
    public int orientationState;
    /**
     * Last value from setLayoutMode; restoreAlpha sets it to 1, which also refreshes the notch.
     */
    public int layoutMode;
    /**
     * When non-null, replaces the scale derived from "auto_hide_circle_size_in_pecent" in
     * computeNotchGeometry and computeCircleSize.
     */
    public Float circleSizePercent;
    /**
     * Request for the scroller animation: the next setOrientationState with a non-negative state
     * clears it and posts the animation callback.
     */
    public boolean pendingAnimation;
    /**
     * Set when setOrientationState starts that animation; cleared again by resetState.
     */
    public boolean animationStarted;
    /** Set once a single notification has expanded from the island; multi pages animate after it. */
    public boolean notificationShown;
    /** Cleared when a pending reset of the notification popup is taken over. */
    public boolean resetDone;
    /**
     * Receives updateNotch from notifyWindowLayout; while it is null, layout notifications are
     * dropped.
     */
    public SideWindowManager overlayController;
    public LayoutRefresher rotationController;
    public boolean needsMusicEffectTimer;
    /** Whether the resident windows were last placed for auto-expand (set by their presenter). */
    public boolean flagA;
    /** Set while the user holds the island (a drag or edit); a reset of the shown state waits for its end. */
    public boolean locked;
    /** Set once a hide of the island was asked for; the revealed views stay invisible until the next reset. */
    public boolean hideRequested;
    /** When set, a resize keeps the window's current offset instead of the saved one. */
    public boolean keepOffset;
    /** How many island panels (charging, volume...) are shown over the notch now. */
    public int count;
    /** Whether an overlay (the edge glow) was added over the island since the last reset. */
    public boolean overlayShown;
    /** Views a page puts over the island while it shows; null while none is shown. */
    public View overlayView;
    public View countdownView;
    public View sideActionsView;
    /** Delayed work of the windows (hide and reset steps); cancelled as a whole when the shown state resets. */
    public final Scheduler scheduler = new Scheduler();
    public final LayoutState layoutState = new LayoutState();
    /**
     * Replaced as a whole by setNotificationWindows, and by a fresh empty list at the end of
     * close; volatile so hasPending on another thread sees the latest list.
     */
    public volatile ArrayList notificationWindows = new ArrayList<>();
    public final LifecycleTask dismissTask = new LifecycleTask(this, 10);
    /**
     * Written by setKeyguardState; setting 0 also refreshes the notch, and restoreAlpha sets 4.
     */
    public int keyguardState = 0;
    /** The tap-to-show mode of the island on the lock screen; 1 shows it on a tap while locked. */
    public int tapToShowMode;
    /**
     * Activated near the end of the constructor and deactivated again if a later setup step
     * throws.
     */
    public final ResidentInputHandler keyguardTask = new ResidentInputHandler(this, 23);
    /**
     * Registered by attachWindows for screen-off, screen-on and user-present broadcasts.
     */
    public final EventReceiver screenReceiver = new EventReceiver(this, 8);
    public final MyAccesibilityService service;
    /**
     * The WindowManager that WindowBlurBridge.installBridge returns around the system one; every
     * add, update and remove of the owned windows goes through it.
     */
    public final WindowManager windowManager;
    public final NotchSettings preferences;
    /**
     * Starts as the saved display configuration so it can be compared with the detected one. By
     * the end of the constructor it holds the detected width, height and wide flag, the saved or
     * detected folded flag, and rotation 0 or the current rotation.
     */
    public final NotchInfo configuration;
    /**
     * Rotation the geometry is computed for: 0 while the fixed landscape notch is allowed,
     * otherwise the rotation at construction; computeNotchGeometry accepts only 0 to 3.
     */
    public int logicalRotation;
    /**
     * Landscape behaviour from computeMode: Hide, Fixed or Flexible. The geometry methods and
     * isModeAllowed replace it with Flexible when CompatHelper says to show the fixed notch in
     * landscape.
     */
    public VisibilityMode notchMode;
    public final NotchViews views;
    /**
     * Full-screen view of the shield window; it starts GONE, so it takes no touches until
     * something shows it.
     */
    public final View shieldView;
    public final WindowManager.LayoutParams shieldParams;
    public final WindowManager.LayoutParams roundParams;
    public final WindowManager.LayoutParams emptyParams;
    public final WindowManager.LayoutParams realParams;
    public final WindowManager.LayoutParams bigParams;
    /**
     * The process-wide ViewVisibilityOwner.instance for this service, shared with its other users;
     * it records each slot's visibility and bound view.
     */
    public final ViewVisibilityOwner visibilityOwner;
    public IslandSession notchController;
    public RoundCircleSizer notificationController;
    public SmallIconLayout musicController;
    public SmallIconLayout weatherController;
    public ResidentAppearance layoutBinder;
    /**
     * Created near the end of the constructor and dereferenced without null checks by many methods
     * below, so those methods need a fully constructed owner.
     */
    public NativeScene featureController;

    /**
     * Every window shares this form: an accessibility overlay with a translucent pixel format,
     * anchored at the top center so that params.x is an offset from the horizontal center and
     * params.y an offset from the top edge. windowAnimations 0 turns off the system's open and
     * close animations, and the title names the window.
     */
    public static WindowManager.LayoutParams createLayoutParams(int width, int height, int flags, String title) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height, WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, flags, android.graphics.PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        params.windowAnimations = 0;
        params.setTitle(title);
        RefreshRateManager.releaseRefreshRate(params);
        return params;
    }

    public NativeWindowOwner(MyAccesibilityService service) {
        this.service = Objects.requireNonNull(service, "actual accessibility service");
        final WindowManager systemWindowManager = service.getSystemService(WindowManager.class);
        Objects.requireNonNull(systemWindowManager, "window manager");
        // All later window calls use this bridged manager rather than the system one, including
        // the rotation read below.
        this.windowManager = WindowBlurBridge.installBridge(
                service,
                systemWindowManager);
        this.preferences = new NotchSettings(service);
        final DisplayMetrics displayMetrics = CallLabels.getRealDisplayMetrics(service);
        // A zero or negative size stops construction before anything shared is installed, so
        // nothing needs undoing on this path.
        if (displayMetrics.widthPixels <= 0 || displayMetrics.heightPixels <= 0) {
            throw new IllegalStateException("Native windows require a real display");
        }
        final int currentRotation = this.windowManager.getDefaultDisplay().getRotation();
        final int nativeWidth = displayMetrics.widthPixels;
        final int nativeHeight = displayMetrics.heightPixels;
        final boolean folded = this.preferences.isFoldingConfigEnabled();
        int configurationWidth;
        int configurationHeight;
        // Sizes are kept as reported in an eligible rotation and swapped otherwise: 2400 x 1080
        // reported in a rotation CompatHelper does not treat as eligible becomes width 1080 and
        // height 2400.
        if (CompatHelper.isEligibleMode(currentRotation)) {
            configurationWidth = nativeWidth;
            configurationHeight = nativeHeight;
        } else {
            configurationWidth = nativeHeight;
            configurationHeight = nativeWidth;
        }
        // The wide flag comes from the reported sizes, before any swap.
        final boolean wide = CompatHelper.isAspectExceeded(
                nativeWidth, nativeHeight);
        // Two equal NotchInfo objects: detectedConfiguration keeps what was measured now, while
        // configuration is overwritten below with the saved values so that the two can be
        // compared.
        final NotchInfo detectedConfiguration = new NotchInfo(
                configurationWidth,
                configurationHeight,
                wide,
                folded,
                currentRotation,
                false);
        this.configuration = new NotchInfo(
                configurationWidth,
                configurationHeight,
                wide,
                folded,
                currentRotation,
                false);
        final SharedPreferences nativeConfigs = (SharedPreferences) this.preferences.primary;
        final boolean savedConfiguration = nativeConfigs
                .getBoolean("Configuration", false);
        // A saved configuration is loaded with the detected values as fallbacks for missing keys;
        // isWide is recomputed from the saved sizes rather than read back.
        if (savedConfiguration) {
            this.configuration.width = nativeConfigs.getInt("ConfigurationWidth", this.configuration.width);
            this.configuration.height = nativeConfigs.getInt("ConfigurationHeight", this.configuration.height);
            this.configuration.isWide = CompatHelper.isAspectExceeded(
                    this.configuration.width,
                    this.configuration.height);
            this.configuration.isFolded = nativeConfigs.getBoolean("ConfigurationFoldable", detectedConfiguration.isFolded);
            this.configuration.rotation = nativeConfigs.getInt("ConfigurationOrientation", this.configuration.rotation);
        } else {
            // First run: the detected configuration becomes the saved one and "Configuration"
            // marks it as stored, so later runs compare against it. Each apply writes in the
            // background.
            this.configuration.width = detectedConfiguration.width;
            this.configuration.height = detectedConfiguration.height;
            this.configuration.isWide = detectedConfiguration.isWide;
            this.configuration.isFolded = detectedConfiguration.isFolded;
            this.configuration.rotation = detectedConfiguration.rotation;
            nativeConfigs.edit()
                    .putBoolean("Configuration", true)
                    .apply();
            nativeConfigs.edit()
                    .putInt("ConfigurationWidth", this.configuration.width)
                    .apply();
            nativeConfigs.edit()
                    .putInt("ConfigurationHeight", this.configuration.height)
                    .apply();
            nativeConfigs.edit()
                    .putBoolean("ConfigurationFoldable", this.configuration.isFolded)
                    .apply();
            nativeConfigs.edit()
                    .putInt("ConfigurationOrientation", this.configuration.rotation)
                    .apply();
        }
        // The second value of the detected defaults is the notch width used when nothing usable is
        // saved.
        final IntTriple detectedDefaults = CompatHelper.computeSizesForConfiguration(detectedConfiguration);
        final boolean sameConfigurationWidth = CompatHelper.sameConfiguration(
                this.configuration,
                detectedConfiguration);
        int width = detectedDefaults.second;
        // Same configuration as saved: a positive saved "notchWidth" wins, and a missing or zero
        // value is replaced by the detected default, which is also written back.
        if (sameConfigurationWidth) {
            final int storedWidth = nativeConfigs.getInt("notchWidth", 0);
            if (storedWidth > 0) {
                width = storedWidth;
            } else {
                ResourceUtils.putIntPreference(nativeConfigs, "notchWidth", width);
            }
        } else if (detectedConfiguration.isFolded && detectedConfiguration.isWide
                != this.configuration.isWide) {
            // A folded device that switched between wide and narrow: interpolateRounded maps the
            // saved width from the old configuration's triple onto the new one, with the detected
            // default in the middle slot. The result is saved so the next run starts from it.
            final int storedWidth = nativeConfigs.getInt("notchWidth", width);
            final IntTriple previousDefaults = CompatHelper.computeSizesForConfiguration(this.configuration);
            width = CompatHelper.interpolateRounded(
                    storedWidth,
                    previousDefaults.first,
                    previousDefaults.second,
                    previousDefaults.third,
                    detectedDefaults.first,
                    width,
                    detectedDefaults.third);
            ResourceUtils.putIntPreference(nativeConfigs, "notchWidth", width);
        } else {
            // Any other change: a positive saved width is used. A missing key returns the detected
            // default itself, which is then used without being written.
            final int storedWidth = nativeConfigs.getInt("notchWidth", width);
            if (storedWidth > 0) {
                width = storedWidth;
            } else {
                ResourceUtils.putIntPreference(nativeConfigs, "notchWidth", width);
            }
        }
        // Height starts at 34 dp (density 2.75 gives Math.round(93.5) = 94 px), and a saved
        // "notchHeight" replaces it.
        final float density = displayMetrics.density;
        boolean preserveCircularHeight = CompatHelper.sameConfiguration(
                this.configuration,
                detectedConfiguration);
        final IntTriple heightDefaults = CompatHelper.computeSizesForWidth(
                detectedConfiguration.height);
        int height = Math.round(density * 34.0f);
        height = nativeConfigs.getInt("notchHeight", height);
        // Same configuration: a non-positive saved height becomes 111 and is saved. The value is
        // then scaled by 1.45 on a folded, wide display, without saving the scaled value, so 100
        // becomes 145 there.
        if (preserveCircularHeight) {
            if (height <= 0) {
                height = 111;
                ResourceUtils.putIntPreference(nativeConfigs, "notchHeight", height);
            }
            height = CompatHelper.roundFloat(height * ((detectedConfiguration.isFolded
                    && detectedConfiguration.isWide) ? 1.45f : 1.0f));
        } else if (detectedConfiguration.isFolded) {
            // Folded and changed: with the same wide flag, only the wide case is scaled by 1.45.
            // With a changed wide flag, the height is mapped between the height-based triples of
            // the old and new configuration with 111 in the middle slot, saved unscaled, then
            // scaled by 1.45 if now wide. A changed configuration that is not folded keeps the
            // saved height.
            if (detectedConfiguration.isWide == this.configuration.isWide) {
                if (detectedConfiguration.isWide) {
                    height = CompatHelper.roundToInt(height * 1.45);
                }
            } else {
                final IntTriple previousHeightDefaults = CompatHelper.computeSizesForWidth(
                        this.configuration.height);
                height = CompatHelper.interpolateRounded(
                        height,
                        previousHeightDefaults.first,
                        previousHeightDefaults.second,
                        previousHeightDefaults.third,
                        heightDefaults.first,
                        111.0f,
                        heightDefaults.third);
                ResourceUtils.putIntPreference(nativeConfigs, "notchHeight", height);
                height = CompatHelper.roundFloat(height * (detectedConfiguration.isWide ? 1.45f : 1.0f));
            }
        }
        // From here on, configuration describes the current display's sizes; the folded flag stays
        // as loaded above.
        this.configuration.width = detectedConfiguration.width;
        this.configuration.height = detectedConfiguration.height;
        this.configuration.isWide = detectedConfiguration.isWide;
        // With the fixed landscape notch allowed, rotation is pinned to 0, so the geometry uses
        // the portrait formulas whatever the device rotation.
        final boolean fixedNotchAllowed = this.preferences.isNotchShownInLandscape() && ((SharedPreferences) this.preferences.secondary)
                .getBoolean("key_show_fixed_notch_in_landscape", true);
        this.configuration.rotation = fixedNotchAllowed
                ? 0
                : currentRotation;
        this.logicalRotation = this.configuration.rotation;
        this.notchMode = computeMode();
        this.views = new NotchViews(
                new ContextThemeWrapper(service, com.telrevia.cook.R.style.Theme_ZenteNix));
        // Outside an eligible rotation the icons take the sizes swapped: width 300 and height 94
        // give icons 94 wide and 300 tall.
        final boolean eligibleOrientation = CompatHelper.isEligibleMode(currentRotation);
        final int smallIconWidth = eligibleOrientation ? width : height;
        final int smallIconHeight = eligibleOrientation ? height : width;
        NotchViews.setViewSize(this.views.emptyIcon, smallIconWidth, smallIconHeight);
        NotchViews.setViewSize(this.views.realIcon, smallIconWidth, smallIconHeight);
        // The collapsed real layout is larger than the icons by the _4sdp dimension in both
        // directions.
        final int textExpansion = this.views.realSmallLayout.getResources()
                .getDimensionPixelSize(com.telrevia.cook.R.dimen._4sdp);
        NotchViews.setViewSize(
                this.views.realCollapsedLayout,
                smallIconWidth + textExpansion,
                smallIconHeight + textExpansion);
        // The round backs are squares whose side is the notch height.
        NotchViews.setViewSize(this.views.roundedNotifBack, height, height);
        NotchViews.setViewSize(this.views.roundedMusicBack, height, height);
        // The collapsed real layout starts fully transparent; restoreAlpha makes it opaque when
        // the notch should show.
        this.views.realCollapsedLayout.setAlpha(0.0f);
        this.shieldView = new View(service);
        this.shieldView.setVisibility(View.GONE);
        // None of the five windows is focusable, so input focus stays with the app below. The four
        // notch windows also watch outside touches, which the full-screen shield does not, and the
        // big window spans the full width with a wrapped height.
        this.shieldParams = createLayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                "CookResidentShield");
        this.roundParams = createLayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                "CookResidentRound");
        this.emptyParams = createLayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                "CookResidentEmpty");
        this.realParams = createLayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                "CookResidentReal");
        this.bigParams = createLayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                "CookResidentBig");
        // Must run on the main thread. The visibility owner is one per process: it is reused for
        // the same service, and construction fails if it belongs to a different service.
        ViewVisibilityOwner.checkMainThread();
        final ViewVisibilityOwner owner;
        if (ViewVisibilityOwner.instance != null) {
            if (ViewVisibilityOwner.instance.service != service) {
                throw new IllegalStateException("Release the previous visibility owner first");
            }
            owner = ViewVisibilityOwner.instance;
        } else {
            ViewVisibilityOwner.instance = new ViewVisibilityOwner(service);
            owner = ViewVisibilityOwner.instance;
        }
        this.visibilityOwner = owner;
        // Every NotchLayoutType must have a view in the real or rounded small layout. If one is
        // missing, the visibility owner is uninstalled before throwing, so no half-bound owner is
        // left installed.
        for (final NotchLayoutType type : NotchLayoutType.values()) {
            // The real small layout is searched first, then the rounded one, and the view found is
            // bound to that type's slot in the visibility owner.
            View actual = this.views.realSmallLayout.findViewById(type.layoutId);
            if (actual == null) {
                actual = this.views.roundedSmallLayout.findViewById(type.layoutId);
            }
            if (actual == null) {
                ViewVisibilityOwner.uninstall(service);
                throw new IllegalStateException("Missing native slot " + type);
            }
            ViewVisibilityOwner.checkMainThread();
            final ViewSlot slot = this.visibilityOwner.smallSlot(type);
            if (actual.getId() != type.layoutId) {
                throw new IllegalArgumentException("Wrong actual View for " + type);
            }
            slot.view = actual;
        }
        try {
            // Controllers are created in order and the suppressor owner is bound last; a
            // RuntimeException from any of these steps reaches the catch below.
            this.notchController = new IslandSession(
                    service, this.views, this.preferences, this.configuration, height);
            this.notificationController = new RoundCircleSizer(
                    service, this.views, this.preferences, this.configuration,
                    new LifecycleTask(this, 11));
            // The music and weather icons share SmallIconLayout and differ only by the last
            // argument, 1 or 2.
            this.musicController = new SmallIconLayout(service, this.views, this.preferences, this.configuration, height, 1);
            this.weatherController = new SmallIconLayout(service, this.views, this.preferences, this.configuration, height, 2);
            this.visibilityOwner.bindExpandedView(LayoutType.MUSIC, this.views.expandedPage);
            applyLandscapeModes();
            final RoundedClipLayout emptyBack = this.views.emptySmallLayout.findViewById(com.telrevia.cook.R.id.backParentEmptySmall);
            final RoundedClipLayout realBack = this.views.realSmallLayout.findViewById(com.telrevia.cook.R.id.backParentRealSmall);
            this.layoutBinder = new ResidentAppearance(
                    emptyBack, realBack, this.preferences, this.views.smallScroller,
                    new IntSupplierAdapter(this.visibilityOwner, 2),
                    new IntSupplierAdapter(this.visibilityOwner, 3));
            AppHolder.claimOrientation(this);
            this.featureController = new NativeScene(this);
            Preconditions.activate(this.keyguardTask);
            IslandSuppressor.checkMainThread();
            // Setup fails unless this owner is not released and AppHolder.getService() returns
            // this service.
            if (!isResidentServiceInstalled()) {
                throw new IllegalStateException("Resident service is not installed");
            }
            // Only one owner may hold IslandSuppressor at a time; binding the same owner again is
            // accepted.
            final NativeWindowOwner boundOwner = IslandSuppressor.owner;
            if (boundOwner != null && boundOwner != this) {
                throw new IllegalStateException("Siri suppression owner already bound");
            }
            IslandSuppressor.owner = this;
            return;
        } catch (RuntimeException setupFailure) {
            // Undoes the setup: each controller is closed only if it was created, orientation and
            // suppressor are released, the shared visibility owner is uninstalled, and the
            // original exception is rethrown.
            Preconditions.deactivate(this.keyguardTask);
            IslandSuppressor.release(this);
            if (this.featureController != null) this.featureController.close();
            AppHolder.releaseOrientation(service);
            if (this.layoutBinder != null) this.layoutBinder.close();
            if (this.notchController != null) this.notchController.close();
            if (this.notificationController != null) this.notificationController.close();
            if (this.musicController != null) this.musicController.close();
            if (this.weatherController != null) this.weatherController.close();
            ViewVisibilityOwner.uninstall(service);
            throw setupFailure;
        }
    }

    public boolean isResidentServiceInstalled() {
        // True while this owner is not released and AppHolder's current service is the one this
        // owner was built for.
        return !this.released
                && AppHolder.getService() == this.service;
    }

    public void refreshPrefs() {
        // Delegates to the panel presenter, so it needs featureController to be set.
        this.featureController.panelController.resizeNotch();
    }

    public void dispatchNativeOff(boolean flag, CallDelayPolicy callback) {
        // Must be called on the main thread, yet the work is posted to a later turn of the main
        // loop through MultiActionRunnable mode 9. If the post is refused, as Handler.post does
        // once the looper is quitting, the callback gets FALSE and an exception at once.
        if (Looper.myLooper() != Looper.getMainLooper())
            throw new IllegalStateException("Call native OFF requires Main");
        if (!new Handler(Looper.getMainLooper()).post(
                new MultiActionRunnable(this, callback, flag, 9))) {
            callback.onResult(Boolean.FALSE,
                    new IllegalStateException("Call native OFF dispatch rejected"));
        }
    }

    public void launchMusicSetting(boolean button, MusicSwitchCallback target) {
        // Same pattern as dispatchNativeOff with MultiActionRunnable mode 10: a refused post
        // reports FALSE to the target at once.
        if (Looper.myLooper() != Looper.getMainLooper())
            throw new IllegalStateException("Music native setting launch requires Main");
        if (!new Handler(Looper.getMainLooper()).post(
                new MultiActionRunnable(this, button, target, 10))) {
            target.onResult(Boolean.FALSE,
                    new IllegalStateException("Independent Music Main launch rejected"));
        }
    }

    public int getResidentState() {
        // Codes are checked in priority order and the first match wins. 1 means inactive, 2
        // padlock active, 3 unlock pending, 4 weather waiting for the lock screen, 5 padlock
        // shown, and 6 when NotchState says this is the current host; otherwise 1. A screen with
        // both padlockActive and unlockPending gives 2.
        if (this.released || this.featureController == null
                || !this.featureController.isActiveService(this.service)) return 1;
        final ScreenLifecycle screen = this.featureController.screenLifecycle;
        final SmallWeatherController weather = this.featureController.weatherLifecycle;
        if (screen != null && screen.padlockActive) return 2;
        if (screen != null && screen.unlockPending) return 3;
        if (weather != null && weather.waitingForLockScreen) return 4;
        if (screen != null && screen.padlockShown) return 5;
        if (NotchState.isCurrentHost()) return 6;
        return 1;
    }

    /** Whether any clock page (alarm, stopwatch or timer) may show in the island; each is on by default. */
    public boolean isClockEnabled() {
        final SharedPreferences settings = (SharedPreferences) this.preferences.secondary;
        // One of the three keys being true or missing is enough.
        return settings.getBoolean("key_alarm_notch", true) || settings.getBoolean("key_stopwatch_notch", true)
                || settings.getBoolean("key_timer_notch", true);
    }

    /** Whether download and upload progress shows in the island ("key_download_notch"), cached. */
    public boolean isDownloadEnabled() {
        // The cached AppPrefs.downloadNotch is preferred; the setting is read only while it is
        // null.
        final Boolean cached = AppPrefs.downloadNotch;
        return cached != null ? cached : AppPrefs.readDownloadNotch(this.service);
    }

    public boolean isNotchReady() {
        return this.preferences.isIslandEnabled();
    }

    /** Whether the island is on, read off the main thread as the music pill hides (MultiActionAdapter mode 3). */
    @Override public Object compute() {
        return isNotchReady();
    }

    public boolean areWindowsAttached() {
        // Besides the owner being installed, all four notch layouts must be attached; the shield
        // window is not checked.
        return isResidentServiceInstalled() && this.windowManager != null
                && this.views.bigLayout.isAttachedToWindow()
                && this.views.emptySmallLayout.isAttachedToWindow()
                && this.views.realSmallLayout.isAttachedToWindow()
                && this.views.roundedSmallLayout.isAttachedToWindow();
    }

    public ViewBounds computeNotchGeometry() {
        // Scale from the percentage setting: the default 80 gives 80 × 0.005 + 0.5 = 0.9, 0 gives
        // 0.5 and 100 gives 1.0. computeNotchMaxWidth turns it into maxWidth, which below only the
        // camera branch at rotation 2 uses.
        final float scale = this.circleSizePercent != null ? this.circleSizePercent
                : ((SharedPreferences) this.preferences.secondary)
                        .getInt("auto_hide_circle_size_in_pecent", 80) * 0.005f + 0.5f;
        final int maxWidth = CompatHelper.computeNotchMaxWidth(
                this.preferences,
                this.configuration,
                this.service.getResources().getDisplayMetrics().density,
                this.configuration.width,
                scale);
        final NotchSettings settings = this.preferences;
        final NotchInfo info = this.configuration;
        final int rotation = this.windowManager.getDefaultDisplay().getRotation();
        final int logical = this.logicalRotation;
        VisibilityMode mode = this.notchMode;
        // CompatHelper can force Flexible whatever the saved mode; isModeAllowed and
        // updateNotchPosition apply the same override.
        if (CompatHelper.shouldShowFixedNotchInLandscape(NotchOrientation.appContext)) {
            mode = VisibilityMode.Flexible;
        }
        final int state = this.notchState;
        final boolean hideOnCamera = ((SharedPreferences) this.preferences.secondary)
                .getBoolean("hide_the_small_notch_on_camera", false);
        final int recordingVisibility = this.visibilityOwner.smallSlot(NotchLayoutType.SCREEN_RECORDING).visibility;
        final int defaultWidth = getNotchWidthFromConfig();
        final int minimumWidth = computeMinWidth();
        Objects.requireNonNull(settings, "preferences");
        Objects.requireNonNull(info, "configuration");
        Objects.requireNonNull(mode, "mode");
        final int defaultY = settings.defaultYCoordinate();
        // Camera anchoring applies only with "hide_the_small_notch_on_camera" on and notchState
        // -1; the wide layout reads the "_unfold" keys, and the defaults are X 0 and Y 15.
        if (hideOnCamera && state == -1) {
            // Camera-anchored position, stored separately for the unfolded layout.
            final String keyX = info.isWide ? "Notch_position_X_For_camera_unfold" : "Notch_position_X_For_camera";
            final int cameraX = ((SharedPreferences) settings.secondary).getInt(keyX, 0);
            final String keyY = info.isWide ? "Notch_position_Y_For_camera_unfold" : "Notch_position_Y_For_camera";
            final int cameraY = ((SharedPreferences) settings.secondary).getInt(keyY, 15);
            // Per logical rotation: 0 gives (cameraX, cameraY); 1 gives (cameraY, -cameraX) when
            // Fixed, else (0, defaultY); 3 gives (cameraY, cameraX) when Fixed, else (0,
            // defaultY); 2 gives -cameraX with cameraY when Fixed, or with a value from the far
            // end otherwise. Any other rotation throws.
            if (logical != 0) {
                if (logical != 1) {
                    if (logical != 2) {
                        if (logical != 3) {
                            throw new IllegalArgumentException(StringFormatter.prefixed(logical, "Unknown logical rotation: "));
                        }
                        return new ViewBounds(mode == VisibilityMode.Fixed ? cameraY : 0,
                                mode == VisibilityMode.Fixed ? cameraX : defaultY, false);
                    }
                    // In rotation 2 without Fixed, the second value counts back from the far end
                    // of the longer side: a 1080 x 2400 display with maxWidth 300 and cameraY 15
                    // gives 2400 - 300 - 15 = 2085.
                    return new ViewBounds(-cameraX, mode != VisibilityMode.Fixed
                            ? Math.max(info.width, info.height) - maxWidth - cameraY : cameraY, false);
                }
                return new ViewBounds(mode == VisibilityMode.Fixed ? cameraY : 0,
                        mode == VisibilityMode.Fixed ? -cameraX : defaultY, false);
            }
            return new ViewBounds(cameraX, cameraY, false);
        }
        final SharedPreferences primary = (SharedPreferences) settings.primary;
        final int storedY = primary.getInt("y_coordinate", defaultY);
        final int storedX = settings.getXCoordinate();
        final int storedWidth = primary.getInt("notchWidth", defaultWidth);
        // The offset is computed with the larger of the saved width and the minimum width.
        final int shift = CompatHelper.computeNotchOffset(storedX, storedWidth > minimumWidth ? storedWidth : minimumWidth, info);
        final int shiftedX;
        // The shift moves X further from the center on whichever side it lies: storedX -40 with
        // shift 12 gives -52, and storedX 40 gives 52. No shift applies when shift is 0, or in
        // Flexible mode outside an eligible rotation.
        if (!CompatHelper.isEligibleMode(rotation) && mode == VisibilityMode.Flexible || shift == 0) {
            shiftedX = storedX;
        } else if (storedX < 0) {
            shiftedX = storedX - shift;
        } else {
            shiftedX = shift + storedX;
        }
        // Rotations 1 and 3 use storedY as the first value and X as the second when Fixed, negated
        // for rotation 1. The shifted X is used only while the screen-recording slot is VISIBLE
        // (0) and notchState is 1; without Fixed they give (0, defaultY).
        if (logical != 0) {
            if (logical == 1) {
                return new ViewBounds(mode == VisibilityMode.Fixed ? storedY : 0,
                        mode == VisibilityMode.Fixed
                                ? -(recordingVisibility == 0 && state == 1 ? shiftedX : storedX) : defaultY, false);
            }
            if (logical != 2) {
                if (logical != 3) {
                    throw new IllegalArgumentException(StringFormatter.prefixed(logical, "Unknown logical rotation: "));
                }
                return new ViewBounds(mode == VisibilityMode.Fixed ? storedY : 0,
                        mode == VisibilityMode.Fixed
                                ? (recordingVisibility == 0 && state == 1 ? shiftedX : storedX) : defaultY, false);
            }
        }
        // Rotations 0 and 2 both end here: the shifted X applies whenever notchState is 1, with
        // storedY as the second value.
        return new ViewBounds(state == 1 ? shiftedX : storedX, storedY, false);
    }

    public boolean shouldShowNotch() {
        // A missing KeyguardManager counts as unlocked. All four conditions must hold: the
        // expanded view is hidden, the app is not hidden by its per-app key, the notch is not
        // hidden on a locked device by "key_hide_in_lockscreen", and the landscape mode allows it.
        final KeyguardManager keyguardManager = this.service.getSystemService(KeyguardManager.class);
        final boolean keyguardLocked = keyguardManager != null
                && keyguardManager.isDeviceLocked();
        return this.visibilityOwner.isExpandedHidden()
                && isNotchAllowedForApp()
                && !(keyguardLocked && ((SharedPreferences) this.preferences.secondary)
                        .getBoolean("key_hide_in_lockscreen", false))
                && isModeAllowed(true);
    }

    public void postPendingUpdate() {
        // Once the scene is closed nothing is posted; otherwise IslandTask2 kind 14 runs on a
        // later turn of the scene's main handler.
        if (this.featureController.closed) return;
        this.featureController.mainHandler.post(new IslandTask2(this.featureController, 14));
    }

    public void notifyWindowLayout() {
        // Layout notifications are dropped after release or before an overlay controller is set,
        // so callers need not check either.
        if (this.released || this.overlayController == null) return;
        this.overlayController.updateNotch();
    }

    public int computeDensityHeight() {
        return CompatHelper.computeNotchHeight(
                this.preferences, this.configuration, this.service.getResources().getDisplayMetrics().density);
    }

    public VisibilityMode computeMode() {
        // Hide when the landscape notch is off; otherwise "key_show_fixed_notch_in_landscape", on
        // by default, picks Fixed over Flexible.
        if (!this.preferences.isNotchShownInLandscape()) return VisibilityMode.Hide;
        return ((SharedPreferences) this.preferences.secondary)
                        .getBoolean("key_show_fixed_notch_in_landscape", true)
                ? VisibilityMode.Fixed : VisibilityMode.Flexible;
    }

    public boolean isModeAllowed(boolean landscape) {
        // Logical rotations 0 and 2 are always allowed. In 1 and 3, Flexible is allowed and Fixed
        // only when the argument is true, so Hide is never allowed in landscape.
        final VisibilityMode effective = CompatHelper.shouldShowFixedNotchInLandscape(NotchOrientation.appContext)
                ? VisibilityMode.Flexible : this.notchMode;
        return (this.logicalRotation != 1
                        && this.logicalRotation != 3)
                || effective == VisibilityMode.Flexible
                || (effective == VisibilityMode.Fixed && landscape);
    }

    public boolean hasAttachedWindows() {
        return !this.released && AvatarCache.isLayoutAttached(this);
    }

    /** True while the windows are attached and the owner is not released. */
    public boolean isActive() {
        // hasAttachedWindows checks released as well, so this gives the same answer as
        // hasAttachedWindows.
        return !this.released && hasAttachedWindows();
    }

    /**
     * Whether the island list holds notifications still to show; evenIfReleased also answers for
     * a released owner.
     */
    public boolean hasPending(boolean evenIfReleased) {
        if (this.released && !evenIfReleased) return false;
        final ArrayList list = this.notificationWindows;
        return list != null && !list.isEmpty();
    }

    /**
     * Asks the shown page to hide. Refused (false) once released, or while the user holds the
     * island unless force is set.
     */
    public boolean requestDismiss(boolean force) {
        if (this.released || (this.locked && !force)) return false;
        this.hideRequested = true;
        return true;
    }

    /** Drops the shown state: pending animation, hide request and overlay flags; the layout is placed again. */
    public void resetState() {
        // keepOffset is cleared too, so the next resize goes back to the saved offset; the
        // relayout is skipped when released.
        this.pendingAnimation = false;
        this.animationStarted = false;
        this.hideRequested = false;
        this.overlayShown = false;
        this.keepOffset = false;
        notifyWindowLayout();
    }

    /** The small scroller was attached again: it goes back to its resident page. */
    public void resetScroller() {
        this.views.smallScroller.restoreResidentPage();
    }

    /** A lazy window (charging, ringer) has drawn its first frame: the notch windows are placed again. */
    public void finishDraw() {
        notifyWindowLayout();
    }

    public void onOverlayShown() {
        this.overlayShown = true;
        notifyWindowLayout();
    }

    public void onPanelShown() {
        // Counts up without a bound; each dismiss lowers it, floored at 0 so an unmatched dismiss
        // cannot make it negative. Only a dismiss triggers a relayout.
        this.count++;
    }

    public void onPanelDismissed() {
        if (this.count > 0) this.count--;
        notifyWindowLayout();
    }

    public boolean isNotchHidden() {
        // Reads lockGate.isFeatureActive(false), so featureController must be set.
        return this.featureController.lockGate.isFeatureActive(false);
    }

    public boolean isAutoHideUnused() {
        if (this.autoHideUnused == null) {
            this.autoHideUnused = this.featureController.getPrefBoolean("key_auto_hide_at_unused", false);
        }
        return this.autoHideUnused;
    }

    public void syncCircleSize() {
        // The size is computed first but applied only on the main thread and only while the panel
        // presenter is active. It turns the panel's empty icon into a square of computeCircleSize,
        // and an icon without layout params is left alone.
        final ResidentWindowPresenter panel = this.featureController.panelController;
        final int size = computeCircleSize();
        ResidentWindowPresenter.ensureMainThread();
        if (panel.isActive()) {
            final NotchViews panelViews = panel.residentViews;
            final ViewGroup.LayoutParams parameters = panelViews.emptyIcon.getLayoutParams();
            if (parameters != null) {
                parameters.width = size;
                parameters.height = size;
                final View icon = panelViews.emptyIcon;
                icon.setLayoutParams(parameters);
                icon.requestLayout();
            }
        }
    }

    public int computeCircleSize() {
        // Uses the same scale as computeNotchGeometry, so with the default 80 percent the circle
        // equals the max width for scale 0.9.
        final float scale = this.circleSizePercent != null ? this.circleSizePercent
                : ((SharedPreferences) this.preferences.secondary)
                        .getInt("auto_hide_circle_size_in_pecent", 80) * 0.005f + 0.5f;
        return CompatHelper.computeNotchMaxWidth(
                this.preferences,
                this.configuration,
                this.service.getResources().getDisplayMetrics().density,
                this.configuration.width,
                scale);
    }

    public boolean isNotDisplayed() {
        // True whenever the panel presenter reports that it is not detached.
        return !this.featureController.panelController.isDetached();
    }

    public void updateRingerGeometry() {
        // Returns quietly when released, inactive, without a ringer, or with an inactive ringer. A
        // ringer whose root view and params exist but whose view is not attached throws, instead
        // of being updated while detached.
        if (this.released || this.featureController == null
                || !this.featureController.isActiveService(this.service)) return;
        final RingerOverlay ringer = this.featureController.stopwatchOwner;
        if (ringer == null) return;
        RingerOverlay.checkMainThread();
        if (!ringer.isActive()) return;
        final View geometryView = ringer.rootView;
        if (geometryView != null && ringer.layoutParams != null) {
            if (!AvatarCache.isAttached(geometryView)) {
                throw new IllegalStateException("Owned ringer geometry window was detached");
            }
            this.windowManager.updateViewLayout(geometryView, ringer.layoutParams);
        }
    }

    public boolean shouldAutoExpand() {
        // Auto-expand is on by default, and it is also forced while either ongoing-call slot is
        // VISIBLE.
        return this.featureController.getPrefBoolean("key_auto_small_notch_expand", true)
                || this.visibilityOwner.getOngoingOtherCallVisibility() == View.VISIBLE
                || this.visibilityOwner.getOngoingSystemCallVisibility() == View.VISIBLE;
    }

    public boolean isAnimating() {
        // Delegates to lockGate.canShowNotch.
        return this.featureController.lockGate.canShowNotch();
    }

    public boolean hasPrivacyIndicator() {
        // True while the camera or the microphone slot is VISIBLE.
        return this.visibilityOwner.smallSlot(NotchLayoutType.CAMERA_INDICATOR).visibility == View.VISIBLE
                || this.visibilityOwner.smallSlot(NotchLayoutType.MICROPHONE_INDICATOR).visibility == View.VISIBLE;
    }

    public void resetNotchSize() {
        // Collapses the empty icon to 0 x 0, and syncCircleSize gives it a size again. Missing
        // layout params leave it unchanged, and any exception is swallowed.
        try {
            final ViewGroup.LayoutParams parameters = this.views.emptyIcon.getLayoutParams();
            if (parameters == null) return;
            parameters.width = 0; parameters.height = 0;
            this.views.emptyIcon.setLayoutParams(parameters);
            this.views.emptyIcon.requestLayout();
        } catch (Exception ignored) {
        }
    }

    public void dismissPrivacyIndicator() {
        // Indicators are refreshed first, but only while the presenter is open, and an
        // IllegalStateException from that refresh is ignored so it does not stop the hide below.
        // Nothing more happens unless the indicator is showing.
        if (this.released || this.featureController == null) return;
        final PrivacyIndicatorPresenter clock = this.featureController.clockOwner;
        if (!clock.closed) {
            try {
                clock.refreshIndicators();
            } catch (IllegalStateException ignored) {
            }
        }
        final PrivacyIndicator alpha = clock.alphaController;
        if (!alpha.isShowing()) return;
        final SurfaceDrawer drawer = alpha.compositor;
        // The stored request is kept, so a later show can bring the dot back. As in
        // PrivacyIndicator.show, a compositor failure falls back to the window, and the window is
        // removed whatever the compositor did.
        try {
            if (drawer != null && !alpha.compositorFailed && drawer.surfaceControl != null) {
                drawer.hide();
            }
        } catch (RuntimeException dismissFailure) {
            alpha.fallBackToWindow(dismissFailure);
        } finally {
            alpha.removeWindow();
        }
    }

    public void hideDummyNotification() {
        // Acts only while the dummy slot is VISIBLE. Both the view and the slot record go to GONE
        // before the scroller leaves the page with IslandTask2 kind 15 and the idle timer checks
        // whether to hide; any failure is logged by the scene, not thrown.
        final NotchLayoutType type = NotchLayoutType.DUMMY_NOTIFICATION;
        if (this.featureController.state.smallSlot(type).visibility != View.VISIBLE) return;
        try {
            FlexibleRelativeLayout dummy = (FlexibleRelativeLayout)
                    this.featureController.state.smallSlot(type).view;
            dummy.setVisibility(View.GONE);
            this.featureController.state.setSmallVisibility(type, View.GONE);
            this.featureController.views.smallScroller.applyPageChange(1, dummy,
                    new IslandTask2(this.featureController, 15), true);
            this.featureController.idleTimer.requestHideCheck();
        } catch (Exception hideFailure) {
            this.featureController.logActionFailure(hideFailure);
        }
    }

    public int computeMinWidth() {
        // The minimum width comes from the default width, both ongoing-call visibilities, and
        // whether the screen-lock slot is VISIBLE.
        return CompatHelper.computeNotchWidth(
                this.preferences,
                getNotchWidthFromConfig(),
                this.visibilityOwner.getOngoingSystemCallVisibility(),
                this.visibilityOwner.getOngoingOtherCallVisibility(),
                this.visibilityOwner.smallSlot(NotchLayoutType.SCREEN_LOCK).visibility == View.VISIBLE);
    }

    public void restoreAlpha() {
        // updateIslandVisibility runs outside the try, so its failures propagate. The rest runs
        // only when the holder's owner should show the notch and isAnimating is true, and its
        // exceptions are swallowed; setLayoutMode(1) also refreshes the notch.
        final AuthorityNode holder = this.featureController.layoutOwner;
        final NotchViews holderViews = (NotchViews) holder.second;
        final NativeWindowOwner owner = (NativeWindowOwner) holder.first;
        holder.updateIslandVisibility();
        try {
            if (owner.shouldShowNotch() && owner.isAnimating()) {
                holderViews.realCollapsedLayout.setAlpha(1.0f);
                owner.setLayoutMode(1);
                holderViews.emptyCollapsedLayout.setVisibility(View.INVISIBLE);
                owner.setKeyguardState(4);
            }
        } catch (Exception ignored) {
        }
    }

    public void setOrientation(int value) {
        // -2 blocks overlay expansion and, if the overlay is expanded with no animator running,
        // collapses it and refreshes every layout. Any non-negative value refreshes the notch, and
        // other negative values are only stored.
        this.orientationState = value;
        if (value == -2) {
            NotchOverlayManager.expandBlocked = true;
            if (NotchOverlayManager.isExpanded
                    && NotchOverlayManager.animator == null) {
                NotchOverlayManager.isExpanded = false;
                NotchOrientation.refreshAllLayouts();
            }
        }
        if (value >= 0) refreshNotch();
    }

    public void refreshNotch() {
        // Skipped after release, when the scene is missing or closed, when its service is
        // inactive, or when there is no weather lifecycle; a RuntimeException from restoreIfNeeded
        // is logged, not thrown.
        if (this.released || this.featureController == null
                || this.featureController.closed
                || !this.featureController.isActiveService(this.featureController.service)
                || this.featureController.weatherLifecycle == null) return;
        try {
            this.featureController.weatherLifecycle.restoreIfNeeded();
        } catch (RuntimeException runtimeFailure) {
            this.featureController.logActionFailure(runtimeFailure);
        }
    }

    public void updateNotchPosition() {
        // Nothing moves unless all four notch layouts are attached; only the rounded window is
        // repositioned here.
        final boolean missingViews = !AvatarCache.isAttached(this.views.roundedSmallLayout)
                || !AvatarCache.isAttached(this.views.emptySmallLayout)
                || !AvatarCache.isAttached(this.views.realSmallLayout)
                || !AvatarCache.isAttached(this.views.bigLayout);
        if (missingViews) return;
        final CookOrientationRootLayout anchor = this.views.roundedSmallLayout;
        final ViewBounds geometry = computeNotchGeometry();
        final boolean eligibleMode = CompatHelper.isEligibleMode(
                this.windowManager.getDefaultDisplay().getRotation());
        final VisibilityMode effectiveMode = CompatHelper.shouldShowFixedNotchInLandscape(NotchOrientation.appContext)
                ? VisibilityMode.Flexible : this.notchMode;
        final SharedPreferences notchConfiguration = (SharedPreferences) this.preferences.primary;
        final int configuredWidth = notchConfiguration.getInt("notchWidth", getNotchWidthFromConfig());
        final int notchHeight = computeDensityHeight();
        final int currentState = this.notchState;
        final int minimumWidth = computeMinWidth();
        final boolean roundedSide = ((SharedPreferences) this.preferences.secondary)
                .getBoolean("second_round_notch_pos", true);
        if (missingViews || this.service == null) return;
        try {
            // The rounded window sits beside the small notch. Outside an eligible rotation in
            // Fixed mode, the notch height stands in for the width, and in state 1 the width is at
            // least the minimum width.
            final int maximumWidth = (eligibleMode || effectiveMode != VisibilityMode.Fixed)
                    ? configuredWidth : notchHeight;
            final int stateWidth = (currentState != 1 || maximumWidth > minimumWidth)
                    ? maximumWidth : minimumWidth;
            // The offset is half the width plus half the height, with the height halved in integer
            // arithmetic: width 300 and height 95 give 150 + 47 = 197. X then becomes left + 197,
            // or left - 197 when "second_round_notch_pos" is off.
            final float offset = stateWidth / 2f + notchHeight / 2;
            float targetX = geometry.left;
            targetX += roundedSide ? offset : -offset;
            final WindowManager.LayoutParams roundedParams = this.roundParams;
            // The window is updated only when its x differs from the target, and the float is
            // truncated when stored; any exception is swallowed.
            if (roundedParams == null || roundedParams.x != targetX) {
                if (roundedParams != null) roundedParams.x = (int) targetX;
                this.windowManager.updateViewLayout(anchor, roundedParams);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Applies the resident appearance and the rounded window's place again, after an orientation
     * refresh reset the layouts' transforms (LifecycleTask kind 0).
     */
    public void reapplyLayout() {
        new LifecycleTask(this, 0).run();
    }

    public int getNotchWidthFromConfig() {
        // The default width depends only on the configuration width.
        return NotchSettings.defaultNotchWidth(this.configuration.width);
    }

    public int getNotchWidthPref() {
        // Saved width, falling back to the configuration default when the key is missing.
        return ((SharedPreferences) this.preferences.primary)
                .getInt("notchWidth", getNotchWidthFromConfig());
    }

    /** The width the small notch grows to: the saved width, at least the minimum width. */
    public int computeTargetWidth() {
        return Math.max(getNotchWidthPref(), computeMinWidth());
    }

    public void setLayoutMode(int flags) {
        // Only 1 triggers a refresh; other values are just stored.
        this.layoutMode = flags;
        if (flags == 1) refreshNotch();
    }

    public void setKeyguardState(int state) {
        // Only 0 triggers a refresh; other values are just stored.
        this.keyguardState = state;
        if (state == 0) refreshNotch();
    }

    public void setOrientationState(int state) {
        // Moving from -2 to a non-negative state ends the expanded overlay: its saved bounds are
        // taken and cleared, and without bounds an expanded overlay is collapsed and all layouts
        // are refreshed.
        final boolean recreateLayout = this.notchState == -2
                && state >= 0;
        this.notchState = state;
        if (recreateLayout) {
            final RectF bounds = NotchOverlayManager.bounds;
            NotchOverlayManager.bounds = null;
            if (bounds == null) {
                if (NotchOverlayManager.isExpanded) {
                    NotchOverlayManager.isExpanded = false;
                    NotchOrientation.refreshAllLayouts();
                }
            } else {
                // With bounds, the overlay is retracted with an animation only if it can show, no
                // ticket is active, and the keyguard is not locked, with a missing KeyguardManager
                // counting as unlocked. Otherwise any animator is stopped and an expanded overlay
                // collapses without animation.
                final Context context = NotchOrientation.appContext;
                boolean retracted = false;
                if (NotchOverlayManager.canShow(context) && NotchOrientation.activeTicket == null) {
                    final KeyguardManager keyguardManager =
                            (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                    if (keyguardManager == null || !keyguardManager.isKeyguardLocked()) {
                        NotchOverlayManager.stopShow();
                        NotchOverlayManager.isExpanded = false;
                        NotchOverlayManager.animateRetract(
                                bounds, NotchOverlayManager.boundsHeight, NotchOverlayManager.notchColor);
                        retracted = true;
                    }
                }
                if (!retracted) {
                    if (NotchOverlayManager.animator != null) NotchOverlayManager.stopShow();
                    if (NotchOverlayManager.isExpanded) {
                        NotchOverlayManager.isExpanded = false;
                        NotchOrientation.refreshAllLayouts();
                    }
                }
            }
        }
        if (state >= 0 && this.pendingAnimation) {
            // pendingAnimation is cleared before the null checks, so a missing scroller or icon
            // drops the animation request.
            this.pendingAnimation = false;
            final View scroller = this.views.smallScroller;
            if (scroller != null) {
                final ImageView icon = this.views.realIcon;
                if (icon != null) {
                    scroller.animate().cancel();
                    this.animationStarted = true;
                    // The callback receives the start time on the uptime clock and a progress
                    // array starting at {-1, -1, 0}.
                    final long startTime = SystemClock.uptimeMillis();
                    final int[] progress = new int[]{-1, -1, 0};
                    // The callback keeps a reference to itself through this holder to re-post.
                    final Runnable[] callbacks = new Runnable[1];
                    scroller.postOnAnimation(callbacks[0] = new DeferredCallback(
                            this,
                            icon,
                            progress,
                            startTime,
                            scroller,
                            callbacks));
                }
            }
        }
        // Every non-negative state refreshes the notch, after any retract and animation start
        // above.
        if (state >= 0) refreshNotch();
    }

    public boolean isNotchAllowedForApp() {
        // A package whose "hidenotch_" key is true, such as "hidenotch_com.example.app", hides the
        // notch; a null package or a missing key allows it.
        final String key = this.packageKey;
        final NotchSettings settings = this.preferences;
        if (key != null) {
            final String hiddenKey = "hidenotch_".concat(key);
            if (((SharedPreferences) settings.primary).getBoolean(hiddenKey, false)) {
                return false;
            }
        }
        return true;
    }

    public boolean isBoostingBlocked() {
        // The observer is registered on every call. A Secure "gb_boosting" value of 1 gives true
        // at once. A failure reading it, like a missing service, leaves the answer to the
        // game-mode check, which gives true when game mode is active and false otherwise.
        ConcurrentHashMap.KeySetView watched = GameModeDetector.unknownPackages;
        boolean blocked = true;
        Context ctx = service;
        if (ctx != null) {
            try {
                GameModeDetector.registerBoostingObserver(ctx.getApplicationContext());
                if (Settings.Secure.getInt(ctx.getContentResolver(), "gb_boosting", 0) == 1) {
                    return blocked;
                }
            } catch (RuntimeException ignored) {
            }
        }
        if (!GameModeDetector.isGameModeActive(ctx, (SharedPreferences) preferences.secondary, packageKey)) {
            blocked = false;
        }
        return blocked;
    }

    public void clearStaleSlots() {
        // Main thread only. Each of the four slots is cleared in its own try, so a failure in one
        // leaves the others to run, and only VISIBLE slots are touched.
        final ResidentViewController slots = this.featureController.residentController;
        ResidentViewController.requireMainThread();
        slots.ensureOwnership();
        try {
            final ViewVisibilityOwner visibility = slots.visibility;
            // Music is hidden, then hidden if idle (ignoring failures), and its rotation is
            // stopped.
            if (visibility.smallSlot(NotchLayoutType.MUSIC).visibility == View.VISIBLE) {
                slots.hideResident(NotchLayoutType.MUSIC);
                try {
                    slots.hideIfIdle();
                } catch (Exception ignored) {
                }
                slots.stopRotation(false);
            }
        } catch (Exception ignored) {
        }
        try {
            final ViewVisibilityOwner visibility = slots.visibility;
            if (visibility.smallSlot(NotchLayoutType.WEATHER).visibility == View.VISIBLE) {
                slots.hideResident(NotchLayoutType.WEATHER);
                ResidentViewController.requireMainThread();
                slots.ensureOwnership();
                final View bigWeatherAnimation = slots.bigWeatherAnimation;
                if (bigWeatherAnimation != null && bigWeatherAnimation.isAttachedToWindow()) {
                    bigWeatherAnimation.getContext();
                }
                ResidentViewController.requireMainThread();
                slots.ensureOwnership();
                final View smallWeatherAnimation = slots.smallWeatherAnimation;
                if (smallWeatherAnimation != null && smallWeatherAnimation.isAttachedToWindow()) {
                    smallWeatherAnimation.getContext();
                }
            }
        } catch (Exception ignored) {
        }
        try {
            final ViewVisibilityOwner visibility = slots.visibility;
            if (visibility.smallSlot(NotchLayoutType.NOTIFICATION).visibility == View.VISIBLE) {
                slots.hideResident(NotchLayoutType.NOTIFICATION);
            }
        } catch (Exception ignored) {
        }
        try {
            final ViewVisibilityOwner visibility = slots.visibility;
            // The screen-lock slot does not go through hideResident: its view and its slot record
            // are set to GONE directly.
            if (visibility.smallSlot(NotchLayoutType.SCREEN_LOCK).visibility == View.VISIBLE) {
                View lockView = slots.visibility.smallSlot(NotchLayoutType.SCREEN_LOCK).view;
                if (lockView != null) lockView.setVisibility(View.GONE);
                slots.visibility.setSmallVisibility(NotchLayoutType.SCREEN_LOCK, View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    public boolean checkAllFeatures() {
        final NotchBinding gate = this.featureController.lockGate;
        // Needs the gate to allow showing with the media-active supplier and the settings
        // condition, and none of the first 29 feature types to be hidden; any exception in the
        // check gives false.
        if (gate.canShowWithSuppliers(
                () -> this.featureController.mediaCtl.active,
                new SettingsCondition(this.featureController, 0)
        )) {
            try {
                final LayoutType[] types = NotchBinding.FEATURE_TYPES;
                for (int index = 0; index < 29; index++) {
                    if (gate.isFeatureHidden(types[index])) return false;
                }
                return true;
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    public void dismissPrivacyIndicatorOnConfigChange() {
        // Steps run in order: log, hide the ringer alert, tell NotchOrientation the screen
        // changed, update the charging alert geometry, expand the volume session, stop the scene,
        // refresh an active icon owner, and refresh the indicators. A charging geometry failure is
        // handled and rethrown, so the remaining steps do not run.
        if (this.released) return;
        this.featureController.logEvent("configuration-changed");
        this.featureController.stopwatchOwner.hideAlert(true);
        NotchOrientation.onScreenChanged(this.service, true);
        if (!this.released && this.featureController != null) {
            final ChargingAlertController charging = this.featureController.sourceOwner;
            if (charging != null) {
                ChargingAlertController.checkMainThread();
                if (!charging.closed) {
                    try {
                        charging.alertPresenter.updateGeometry(null);
                    } catch (RuntimeException geometryFailure) {
                        charging.handleFailure(geometryFailure);
                        throw geometryFailure;
                    }
                }
            }
        }
        this.featureController.volumeSession.setExpanded(true);
        if (this.featureController.sceneOwner != null) {
            this.featureController.sceneOwner.requestStop();
        }
        if (this.featureController.iconOwner != null
                && this.featureController.iconOwner.isActive()) {
            this.featureController.iconOwner.refresh();
        }
        this.featureController.clockOwner.refreshIndicators();
    }

    public void setNotificationWindows(ArrayList list) {
        // Refused after release; the list is stored as given, not copied.
        if (this.released) throw new IllegalStateException("Notification window owner was released");
        this.notificationWindows = list;
    }

    public CancelableDeadline runLiveAlertsDemo(boolean chargingEnabled,
            BooleanSupplier alive) {
        // Main thread only. null means no demo ran: released, inactive, alive already false,
        // windows detached or notch hidden. chargingEnabled picks the charging alert; otherwise a
        // silent ringer alert is shown.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Live Alerts demo requires Main");
        }
        if (this.released || this.featureController == null
                || !this.featureController.isActiveService(this.service)
                || !alive.getAsBoolean()
                || !areWindowsAttached() || isNotchHidden()) {
            return null;
        }
        int batteryLevel = 0;
        if (chargingEnabled) {
            final ChargingAlertController controller = this.featureController.sourceOwner;
            ChargingAlertController.checkMainThread();
            if (!controller.isActive()) {
                throw new IllegalStateException("Actual charging event owner is unavailable");
            }
            controller.cancelPending();
            final IslandContext host = controller.host;
            try {
                // Registering a null receiver returns the sticky battery intent. The percentage is
                // level × 100 / scale, so 45 of 50 gives 90; a missing scale leaves 0, and any
                // failure gives 50.
                final Intent batteryIntent = host.service.registerReceiver(
                        null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                int scale = -1;
                final int level = batteryIntent == null
                        ? -1 : batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                if (batteryIntent != null) {
                    scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                }
                if (scale > 0) {
                    batteryLevel = level * 100 / scale;
                }
            } catch (Exception batteryFailure) {
                host.logActionFailure(batteryFailure);
                batteryLevel = 50;
            }
            final ChargingWindowOwner target = controller.alertPresenter;
            ChargingWindowOwner.checkMainThread();
            if (!target.isActive()) {
                throw new IllegalStateException("Actual charging demo owner is unavailable");
            }
            // A suspended presenter gets no request, and null is returned. Otherwise the deadline
            // becomes the presenter's guard; while it is still active, the window is attached and
            // the level bound, then the animation starts if the island is enabled, or the
            // source-opening path runs if not.
            CancelableDeadline token = null;
            if (!target.suspended) {
                target.cancelPending();
                token = new CancelableDeadline(
                        alive,
                        new CallbackDispatcher(target, 1));
                target.guard = token;
                try {
                    if (token.isActive()) {
                        target.attachWindow();
                        target.bindBattery(batteryLevel);
                        final IslandAnimationController snapshot = target.host.session.getAnimationController();
                        final Boolean override = snapshot.islandEnabled;
                        if (override != null ? override.booleanValue() : snapshot.loadIslandEnabled()) {
                            target.startAnimation(target.generation);
                        } else target.onSourceOpening();
                    }
                } catch (RuntimeException requestFailure) {
                    // On failure the deadline is cancelled, a cancel failure is attached as
                    // suppressed, and the original exception is rethrown.
                    try {
                        token.cancel();
                    } catch (RuntimeException cleanupFailure) {
                        requestFailure.addSuppressed(cleanupFailure);
                    }
                    throw requestFailure;
                }
            }
            return token;
        }
        final RingerOverlay controller = this.featureController.stopwatchOwner;
        RingerOverlay.checkMainThread();
        if (!controller.isActive()) {
            throw new IllegalStateException("Actual ringer owner is unavailable");
        }
        // The ringer demo forces silent mode and shows the silent layout through the flip host
        // under a new deadline; the deadline is returned even when it is inactive or the island is
        // disabled.
        try {
            controller.hideAlert(true);
            controller.inflateAlertView();
            controller.hideAllAlertViews();
            controller.stopAnimations();
            controller.currentRingerMode = AudioManager.RINGER_MODE_SILENT;
            final View child = controller.activeChild = controller.silentLayout;
            final FlipHost requestSink = controller.flipHost;
            requestSink.clearPending();
            final CancelableDeadline token = new CancelableDeadline(
                    alive,
                    new CallbackDispatcher(requestSink, 27));
            requestSink.pendingDeadline = token;
            try {
                if (!token.isActive()) {
                    return token;
                }
                final IslandAnimationController snapshot = requestSink.host.session.getAnimationController();
                final Boolean override = snapshot.islandEnabled;
                if (override != null ? override.booleanValue() : snapshot.loadIslandEnabled()) {
                    requestSink.showView(child);
                    return token;
                }
                requestSink.onSourceFinished();
                return token;
            } catch (RuntimeException requestFailure) {
                try {
                    token.cancel();
                } catch (RuntimeException cleanupFailure) {
                    requestFailure.addSuppressed(cleanupFailure);
                }
                throw requestFailure;
            }
        } catch (RuntimeException demoFailure) {
            // Any failure of the ringer demo closes the ringer controller before rethrowing, with
            // a close failure attached as suppressed.
            try {
                controller.close();
            } catch (RuntimeException cleanupFailure) {
                demoFailure.addSuppressed(cleanupFailure);
            }
            throw demoFailure;
        }
    }

    public boolean isRingerVisible() {
        // True while the clock owner's alpha controller is showing.
        return !released && featureController != null
                && featureController.clockOwner.alphaController.isShowing();
    }

    public void runSafely(Runnable action) {
        // The first failure creates cleanupError, and each failure is attached to it and logged,
        // so close keeps running its later steps. A failure that is cleanupError itself is not
        // attached, since Throwable.addSuppressed rejects self-suppression.
        try {
            action.run();
        } catch (RuntimeException cleanupFailure) {
            if (cleanupError == null) {
                cleanupError = new IllegalStateException("Native window owner cleanup incomplete");
            }
            if (cleanupFailure != cleanupError) {
                cleanupError.addSuppressed(cleanupFailure);
            }
            Log.e("CookResidentWindows", "Cannot release native window owner", cleanupFailure);
        }
    }

    public boolean attachWindows() {
        // Throws after release. The screen receiver is registered once, and from Android 13
        // (TIRAMISU) an export flag is passed.
        if (released) throw new IllegalStateException("Native window owner is closed");
        if (!receiverRegistered) {
            final IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            screenFilter.addAction(Intent.ACTION_SCREEN_ON);
            screenFilter.addAction(Intent.ACTION_USER_PRESENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                service.registerReceiver(screenReceiver, screenFilter, Context.RECEIVER_EXPORTED);
            } else {
                service.registerReceiver(screenReceiver, screenFilter);
            }
            receiverRegistered = true;
        }
        // Windows are added shield first and big layout last. If any is not attached afterwards,
        // the owner closes itself and returns false; it cannot be attached again, since close sets
        // released.
        AvatarCache.addOverlay(windowManager, shieldView, shieldParams);
        AvatarCache.addOverlay(windowManager, views.roundedSmallLayout, roundParams);
        AvatarCache.addOverlay(windowManager, views.emptySmallLayout, emptyParams);
        AvatarCache.addOverlay(windowManager, views.realSmallLayout, realParams);
        AvatarCache.addOverlay(windowManager, views.bigLayout, bigParams);
        if (!AvatarCache.isLayoutAttached(this)) {
            close();
            return false;
        }
        // LifecycleTask kind 9 is posted to the empty small layout's queue, so it runs on a later
        // main-loop turn.
        views.emptySmallLayout.post(new LifecycleTask(this, 9));
        Log.i("CookResidentWindows", "five native windows attached; source animation graph installed; "
                + "feature events incomplete; debug=false");
        return true;
    }

    public void applyLandscapeModes() {
        // FLEXIBLE when the fixed-landscape setting is on or the mode is Flexible, FIXED for
        // Fixed, and HIDE otherwise. With the setting on, the clip layouts get FLEXIBLE even
        // though computeMode returns Fixed then.
        final boolean fixedLandscape = preferences.isNotchShownInLandscape()
                && ((SharedPreferences) preferences.secondary)
                        .getBoolean("key_show_fixed_notch_in_landscape", true);
        final OverflowMode mode = fixedLandscape || notchMode == VisibilityMode.Flexible
                ? OverflowMode.FLEXIBLE
                : notchMode == VisibilityMode.Fixed ? OverflowMode.FIXED : OverflowMode.HIDE;
        // Each small layout's clip child gets the mode; a child that is missing or of another type
        // is skipped.
        for (View small : new View[]{views.emptySmallLayout, views.realSmallLayout}) {
            final int clipLayoutId = small == views.emptySmallLayout
                    ? com.telrevia.cook.R.id.backParentEmptySmall : com.telrevia.cook.R.id.backParentRealSmall;
            final View child = small.findViewById(clipLayoutId);
            if (child instanceof RoundedClipLayout) {
                ((RoundedClipLayout) child).setAppliedLandscapeMode(mode);
            }
        }
    }

    @Override public void close() {
        // A repeated close while the first one is still running throws a "still running" error if
        // nothing was collected yet. After a finished close it rethrows the stored failure, or
        // returns if there was none.
        if (released) {
            if (!closeStarted && cleanupError == null) {
                cleanupError = new IllegalStateException("Native window owner cleanup still running");
            }
            if (cleanupError != null) throw cleanupError;
            return;
        }
        // released is set before any step, so the guards above stop other work during cleanup.
        // Each step goes through runSafely, so one failure does not skip the rest; the receiver
        // step runs only when the receiver was registered.
        released = true;
        runSafely(new LifecycleTask(this, 1));
        runSafely(new LifecycleTask(this, 17));
        runSafely(new LifecycleTask(this, 18));
        runSafely(new LifecycleTask(this, 2));
        runSafely(new LifecycleTask(this, 3));
        runSafely(new LifecycleTask(this, 4));
        if (receiverRegistered) runSafely(new LifecycleTask(this, 5));
        runSafely(new LifecycleTask(this, 6));
        runSafely(new LifecycleTask(this, 7));
        runSafely(new LifecycleTask(this, 8));
        runSafely(new LifecycleTask(this, 12));
        runSafely(new LifecycleTask(this, 13));
        runSafely(new LifecycleTask(this, 14));
        runSafely(new SessionOptions(12));
        // Each of the five windows' views goes through the same DeferredViewTask kind 2.
        for (View view : new View[]{shieldView, views.roundedSmallLayout, views.emptySmallLayout,
                views.realSmallLayout, views.bigLayout}) {
            runSafely(new DeferredViewTask(this, 2, view));
        }
        runSafely(new LifecycleTask(this, 15));
        runSafely(new LifecycleTask(this, 16));
        // A fresh empty list is set, and closeStarted marks cleanup as finished before the
        // collected failure, if any, is thrown.
        notificationWindows = new ArrayList<>();
        closeStarted = true;
        if (cleanupError != null) throw cleanupError;
        Log.i("CookResidentWindows", "native window owner released");
    }

    public void applyConfiguration(Context newConfig, boolean landscapeNotch) {
        // Delegates to the panel presenter's reposition.
        this.featureController.panelController.reposition(newConfig, landscapeNotch);
    }

    /** Delayed steps of the windows on the main thread. */
    public static final class Scheduler {
        public final Handler handler = new Handler(Looper.getMainLooper());

        public void post(Runnable step, long delayMillis) {
            // The delay counts on the uptime clock, so time in deep sleep does not count toward
            // it.
            this.handler.postDelayed(step, delayMillis);
        }

        /** Drops every step still waiting. */
        public void cancelPending() {
            // A null token matches every callback and message of this handler, and of no other
            // handler on the main looper.
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    /** The sizes the notch windows were placed with. */
    public final class LayoutState {
        public final SizeTracker sizeTracker = new SizeTracker();
    }

    /**
     * An inner class, so update reaches the owning NativeWindowOwner; the relayout is skipped once
     * that owner is released.
     */
    public final class SizeTracker {
        /** The notch size changed: the windows are placed again with it. */
        public void update() {
            notifyWindowLayout();
        }
    }
}
