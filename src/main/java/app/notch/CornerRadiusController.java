/*
 * Serves two roles, chosen by the constructor and recorded in kind. Kind 0 binds an activity's
 * appearance controls to NotchSettings: a 0–100 corner-radius slider, minus and plus buttons, and
 * the fixed or flexible landscape-notch choice. It shows the stored values through refreshControls
 * and pushes the radius onto the mounted collapsed notch layouts. Kind 1 holds the state of one
 * island page, reusing the same untyped fields for the window owner, page token, animation
 * controller and content builder, and bindExpandedViews later adds the expanded views. Kind 1 work
 * must run on the main thread, and close undoes whichever role was set up.
 */
package app.notch;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.zentenix.notchscreenview.customliquid.LiquidSliderView;
import com.zentenix.notchscreenview.customviews.RoundedClipLayout;
import com.telrevia.cook.R;

import java.util.Objects;
import java.util.function.IntSupplier;

public final class CornerRadiusController implements AutoCloseable {

    /**
     * It is 0 when the activity constructor built the object and 1 when the island-page
     * constructor did. close branches on it, and the untyped fields below are cast differently in
     * each kind.
     */
    public final int kind;

    /**
     * In kind 0 this is the Activity whose controls are bound, and close nulls it so
     * refreshControls and isActivityAlive stop using it. In kind 1 it is the NativeWindowOwner
     * whose big window refreshWindowFlags updates.
     */
    public Object host;
    public View displayRoot;
    /**
     * In kind 0 this is the NotchSettings: its primary preferences hold notchRadius and its
     * secondary preferences hold the landscape flag. In kind 1 it is the main Handler.
     */
    public Object prefsStore;
    /**
     * In kind 0 this is the radius slider. In kind 1 it is the Defaults page token: the page
     * checks compare it by identity, and its backgroundId and contentId locate views.
     */
    public Object slider;
    public Object btnPlus;
    /**
     * In kind 0 this is the minus button. In kind 1 it is the page background view, set by
     * bindExpandedViews.
     */
    public View btnMinus;
    /**
     * In kind 1 this is the IslandAnimationController, read by resolveEnabled, refreshWindowFlags
     * and PageLayoutBinder.
     */
    public Object notchFixedBtn;
    /**
     * In kind 1 this is the AnimationBuilder created from that controller, which close shuts down.
     */
    public Object notchFlexBtn;
    /**
     * In kind 1 this is the content builder, whose type the constructor checks against the page.
     */
    public Object imgFixed;
    /**
     * In kind 1 this is the expanded RelativeLayout. It stays null until bindExpandedViews, which
     * uses that to refuse a second binding.
     */
    public View imgFlex;
    /**
     * In kind 0 this is the listener on the secondary preferences. In kind 1 it is the close guard
     * passed to bindExpandedViews, which may be null.
     */
    public Object prefsListener;
    /**
     * In kind 0 this is the DeferredAction that close removes from displayRoot. In kind 1 it is
     * null until bindExpandedViews stores the MotionLayout here.
     */
    public Object dismissTask;

    public CornerRadiusController(Activity activity, View displayRoot) {
        this.kind = 0;
        // Both objects are created before the argument check, and close later removes this action
        // from displayRoot and unregisters the listener.
        this.dismissTask = new DeferredAction(this, 22);
        this.prefsListener = new PreferenceChangeListener(this, 5);
        if (activity == null || displayRoot == null) {
            throw new IllegalArgumentException("activity and displayRoot are required");
        }
        this.host = activity;
        this.displayRoot = displayRoot;
        this.prefsStore = new NotchSettings(activity);

        // findRequiredView throws IllegalStateException naming the id when a control is missing,
        // so construction fails instead of keeping a null view.
        this.slider = (LiquidSliderView) findRequiredView(displayRoot, R.id.seekCornerRadius);
        this.btnMinus = findRequiredView(displayRoot, R.id.btnRadiusMinus);
        this.btnPlus = findRequiredView(displayRoot, R.id.btnRadiusPlus);
        this.notchFixedBtn = findRequiredView(displayRoot, R.id.landscapeFixedNotch);
        this.notchFlexBtn = findRequiredView(displayRoot, R.id.landscapeFlexibleNotch);
        this.imgFixed = (ImageView) findRequiredView(displayRoot, R.id.imgFixedLandscape);
        this.imgFlex = (ImageView) findRequiredView(displayRoot, R.id.imgFlexibleLandscape);

        ((LiquidSliderView) this.slider).setValueRange(new ValueRange(0f, 100f));
        ((LiquidSliderView) this.slider).setOnValueChangeListener(new NotchRadiusListener(this));
        ((LiquidSliderView) this.slider).setOnValueCommitListener(new NotchRadiusListener(this));

        // All four buttons use ActionClickListener7, told apart by kinds 0 to 3, and close clears
        // each of them.
        this.btnMinus.setOnClickListener(new ActionClickListener7(this, 0));
        ((View) this.btnPlus).setOnClickListener(new ActionClickListener7(this, 1));
        ((View) this.notchFixedBtn).setOnClickListener(new ActionClickListener7(this, 2));
        ((View) this.notchFlexBtn).setOnClickListener(new ActionClickListener7(this, 3));

        ((SharedPreferences) ((NotchSettings) this.prefsStore).secondary)
                .registerOnSharedPreferenceChangeListener((PreferenceChangeListener) this.prefsListener);

        // Shows the stored values on the controls once the listeners are in place.
        refreshControls();
    }

    /**
     * Fails fast. The call must be on the main thread, every argument must be non-null, and a page
     * with its own content builder must receive that builder type.
     */
    public CornerRadiusController(NativeWindowOwner host,
                                  NativeScene scene,
                                  IslandAnimationController context,
                                  Handler mainHandler,
                                  Defaults expectedTokenProvider,
                                  PolicyContinuation contentBuilder) {
        this.kind = 1;
        requireMain();
        this.host = Objects.requireNonNull(host);
        this.btnPlus = Objects.requireNonNull(scene);
        this.notchFixedBtn = Objects.requireNonNull(context);
        this.prefsStore = Objects.requireNonNull(mainHandler);
        this.slider = Objects.requireNonNull(expectedTokenProvider);
        this.imgFixed = Objects.requireNonNull(contentBuilder);
        // A MUSIC page given a builder that is not a MusicScene, for example, throws
        // IllegalArgumentException before the AnimationBuilder is created.
        if (expectedTokenProvider == Defaults.WEATHER
                && !(contentBuilder instanceof ExpandedWeatherOwner)) {
            throw new IllegalArgumentException("Weather requires actual vn/b2 owners");
        }
        if (expectedTokenProvider == Defaults.MUSIC
                && !(contentBuilder instanceof MusicScene)) {
            throw new IllegalArgumentException("Music requires actual source View/state owners");
        }
        // isRecordingPage and isClockPage read slider, so these checks rely on the page token
        // having been stored above.
        if (isRecordingPage() && !(contentBuilder instanceof RecordingPage)) {
            throw new IllegalArgumentException("Recording requires its actual source page state");
        }
        if (isClockPage() && !(contentBuilder instanceof ClockPageController)) {
            throw new IllegalArgumentException("Clock requires its actual source page state");
        }
        if (expectedTokenProvider == Defaults.FACE
                && !(contentBuilder instanceof FaceUnlockController)) {
            throw new IllegalArgumentException("Face requires its actual source page state");
        }
        if (expectedTokenProvider == Defaults.DOWNLOAD
                && !(contentBuilder instanceof DownloadIslandController)) {
            throw new IllegalArgumentException("Download requires actual v1/Small owners");
        }
        this.notchFlexBtn = new AnimationBuilder(context);
    }

    /**
     * Kind 1 only. An explicit autoHideUnused on the window owner wins, and only a null override
     * falls back to loadAutoHideSetting.
     */
    public static boolean resolveEnabled(CornerRadiusController owner) {
        IslandAnimationController controller = (IslandAnimationController) owner.notchFixedBtn;
        Boolean override = controller.host.autoHideUnused;
        return override != null ? override : controller.loadAutoHideSetting();
    }

    public static View findRequiredView(View root, int id) {
        View view = root.findViewById(id);
        if (view == null) {
            throw new IllegalStateException("Missing original appearance control: " + id);
        }
        return view;
    }

    public void refreshControls() {
        if (host == null) return;
        // The stored notchRadius defaults to 100 and is clamped to the slider's 0–100 range, so
        // 130 shows as 100 and -5 as 0.
        int keepWidth = ((SharedPreferences) ((NotchSettings) prefsStore).primary).getInt("notchRadius", 100);
        keepWidth = Math.min(100, keepWidth);
        keepWidth = Math.max(0, keepWidth);
        float value = keepWidth;
        ((LiquidSliderView) slider).setValueSilently(value);
        ((LiquidSliderView) slider).invalidate();
        updateButtonAlpha(value);

        ((LiquidSliderView) slider).setEnabled(CallLabels.canShowActivity((Activity) host));
        // The slider and both buttons are enabled, and the radius is re-applied to the notch, only
        // while CallLabels.canShowActivity holds for the activity.
        btnMinus.setEnabled(CallLabels.canShowActivity((Activity) host));
        ((View) btnPlus).setEnabled(CallLabels.canShowActivity((Activity) host));

        if (CallLabels.canShowActivity((Activity) host)) applyCornerRadius(keepWidth);

        // Defaults to true, so with nothing stored the fixed option shows checked and the flexible
        // one unchecked.
        boolean showFixed = ((SharedPreferences) ((NotchSettings) prefsStore).secondary)
                .getBoolean("key_show_fixed_notch_in_landscape", true);
        ((ImageView) imgFixed).setImageResource(showFixed ? R.drawable.weather_ic_radio_checked : R.drawable.weather_ic_radio_un_checked);
        ((ImageView) imgFlex).setImageResource(showFixed ? R.drawable.weather_ic_radio_un_checked : R.drawable.weather_ic_radio_checked);
        // The two landscape choices also need the notch to be shown in landscape, the same
        // condition that makes setFixedNotchLandscape return early.
        boolean enable = CallLabels.canShowActivity((Activity) host) && ((NotchSettings) prefsStore).isNotchShownInLandscape();
        ((View) notchFixedBtn).setEnabled(enable);
        ((View) notchFlexBtn).setEnabled(enable);
    }

    /**
     * Dims the minus button at the bottom end and the plus button at the top end. A value of 0
     * gives minus 0.5 and plus 1.0, and 50 gives both 1.0.
     */
    public void updateButtonAlpha(float value) {
        this.btnMinus.setAlpha(value <= 0.0f ? 0.5f : 1.0f);
        ((View) this.btnPlus).setAlpha(value >= 100.0f ? 0.5f : 1.0f);
    }

    /**
     * Returns false once close has nulled host or when the activity can no longer be shown.
     * adjustRadius and setFixedNotchLandscape check it first.
     */
    public boolean isActivityAlive() {
        Activity activity = (Activity) this.host;
        return activity != null && CallLabels.canShowActivity(activity);
    }

    public void adjustRadius(int delta) {
        if (!isActivityAlive()) return;
        SharedPreferences primary = (SharedPreferences) ((NotchSettings) this.prefsStore).primary;
        int current = primary.getInt("notchRadius", 100);
        // Steps from the stored value rather than the slider's value, then clamps. Stored 98 with
        // delta +5 gives 100, and stored 3 with delta -5 gives 0.
        int target = Math.max(0, Math.min(100, current + delta));
        LiquidSliderView slider = (LiquidSliderView) this.slider;
        float value = target;
        boolean sliderChanged = Float.compare(slider.getValue(), value) != 0;
        slider.setValue(value);
        // An unchanged slider fires no listener, so the corner is applied here.
        if (!sliderChanged) applyCornerRadius(target);
        // The clamped value is stored even when it equals the old one, so plus at 100 writes 100
        // again.
        primary.edit().putInt("notchRadius", target).apply();
        updateButtonAlpha(value);
    }

    public void setFixedNotchLandscape(boolean isFixed) {
        if (!isActivityAlive()) return;
        boolean notchShown = ((NotchSettings) prefsStore).isNotchShownInLandscape();
        // Does nothing while the notch is hidden in landscape.
        if (!notchShown) return;
        ((SharedPreferences) ((NotchSettings) prefsStore).secondary).edit().putBoolean("key_show_fixed_notch_in_landscape", isFixed).apply();
        // Redraws the radio images from the value just saved.
        refreshControls();
        NativeWindowOwner controller;
        // requireOrientationOwner is only called while a service exists. Without a service the
        // running notch is left alone.
        if (AppHolder.getService() == null) {
            controller = null;
        } else {
            controller = AppHolder.requireOrientationOwner();
        }
        // The running notch is only told about the change when one of its small layouts is
        // attached to a window.
        if (controller != null && (isViewAttached(controller.views.emptySmallLayout) || isViewAttached(controller.views.realSmallLayout))) {
            NotchOrientation.onScreenChanged(controller.service, true);
        }
    }

    /**
     * Static, so either kind can use it. Sets the corner on each attached small layout and returns
     * the empty layout's corner, which is null when there is no service or that layout is
     * detached.
     */
    public static RoundedClipLayout applyCornerRadius(int keepWidth) {
        NativeWindowOwner controller;
        if (AppHolder.getService() == null) {
            controller = null;
        } else {
            controller = AppHolder.requireOrientationOwner();
        }
        if (controller == null) return null;
        NotchViews views = controller.views;

        RoundedClipLayout emptyBack = findCornerLayout(views.emptySmallLayout, R.id.backParentEmptySmall);
        RoundedClipLayout realBack = findCornerLayout(views.realSmallLayout, R.id.backParentRealSmall);

        if (emptyBack != null) emptyBack.setCorner(keepWidth);
        if (realBack != null) realBack.setCorner(keepWidth);
        return emptyBack;
    }

    /**
     * Returns null when the parent or the found child is detached. Throws when an attached parent
     * has no RoundedClipLayout with that id.
     */
    public static RoundedClipLayout findCornerLayout(View parent, int id) {
        if (!isViewAttached(parent)) return null;
        View child = parent.findViewById(id);
        if (!(child instanceof RoundedClipLayout)) {
            throw new IllegalStateException("Missing original mounted collapsed corner: " + id);
        }
        return isViewAttached(child) ? (RoundedClipLayout) child : null;
    }

    public static boolean isViewAttached(View view) {
        // A view counts as attached only when isAttachedToWindow is true and its window token is
        // non-null.
        return view != null && view.isAttachedToWindow() && view.getWindowToken() != null;
    }

    /**
     * Kind 1 only. True for the WELCOME and EXPIRY page tokens.
     */
    public static boolean isWelcomeOrExpiry(CornerRadiusController owner) {
        Defaults tutorial = Defaults.WELCOME;
        Defaults expired = Defaults.EXPIRY;
        return (Defaults) owner.slider == tutorial || (Defaults) owner.slider == expired;
    }

    /**
     * Kind 1 only. The standby clock pages (analog and digital).
     */
    public static boolean isStandbyLike(CornerRadiusController owner) {
        return (Defaults) owner.slider == Defaults.ANALOG_CLOCK || (Defaults) owner.slider == Defaults.DIGITAL_CLOCK;
    }

    /**
     * Cancels the SizeAnimator found for the panel, if there is one. A panel without one is left
     * as is.
     */
    public static void clearLoading(View panel) {
        SizeAnimator animator = SizeAnimator.findFor(panel);
        if (animator != null) animator.cancel(true);
    }

    /**
     * Throws IllegalStateException when called off the main looper. The kind 1 constructor and
     * entry points call it first.
     */
    public static void requireMain() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Quick requires Main");
        }
    }

    /**
     * Kind 1 only. TIMER, ALARM and STOPWATCH count as clock pages.
     */
    public boolean isClockPage() {
        Defaults clock = Defaults.TIMER;
        Defaults smallClock = Defaults.ALARM;
        Defaults day = Defaults.STOPWATCH;
        return (Defaults) this.slider == clock || (Defaults) this.slider == smallClock || (Defaults) this.slider == day;
    }

    /** Kind 1 only: the page's content builder is a focus controller. */
    public boolean isFocusEpisode() {
        return this.imgFixed instanceof NotchFocusController;
    }

    /**
     * Kind 1 only. True for SCREEN_RECORDING and VOICE_RECORDING.
     */
    public boolean isRecordingPage() {
        Defaults recording = Defaults.SCREEN_RECORDING;
        Defaults speech = Defaults.VOICE_RECORDING;
        return (Defaults) this.slider == recording || (Defaults) this.slider == speech;
    }

    /**
     * Kind 1 only, on the main thread, and only once: a second call throws because imgFlex is
     * already set. The page background, found in wrap by the page's backgroundId, must exist, or
     * requireNonNull throws.
     */
    public void bindExpandedViews(RelativeLayout wrap,
                                  View wrapBack,
                                  MotionLayout max,
                                  IntSupplier closeGuard) {
        requireMain();
        if (this.imgFlex != null) throw new IllegalStateException("Expanded native Views already bound");
        this.imgFlex = Objects.requireNonNull(wrap);
        this.displayRoot = Objects.requireNonNull(wrapBack);
        this.dismissTask = Objects.requireNonNull(max);
        this.prefsListener = closeGuard;
        View bg = ((RelativeLayout) this.imgFlex).findViewById(((Defaults) this.slider).backgroundId);
        this.btnMinus = Objects.requireNonNull(bg, "actual native background");
    }

    /**
     * Main thread only. Each call creates a new IslandPresentation on this controller.
     */
    public IslandPresentation newPageFor(boolean weatherDataReady, ResultCallback12 readyCallback) {
        requireMain();
        return new IslandPresentation(this, weatherDataReady, readyCallback);
    }

    /**
     * Only a DOWNLOAD page whose expanded views are not yet bound qualifies. The returned page has
     * suppressHide set.
     */
    public IslandPresentation createUnloadedDownload(boolean weatherDataReady,
                                                     ResultCallback12 readyCallback) {
        requireMain();
        if ((Defaults) this.slider != Defaults.DOWNLOAD || this.imgFlex != null || this.dismissTask != null || this.displayRoot != null) {
            throw new IllegalStateException("Actual unloaded Download required");
        }
        IslandPresentation instance = new IslandPresentation(this, weatherDataReady, readyCallback);
        instance.suppressHide = true;
        return instance;
    }

    /**
     * Skipped while the expanded page is hidden. Otherwise it clears FLAG_NOT_TOUCHABLE on the big
     * window's parameters so that window takes touches, then applies them with updateViewLayout.
     * Any exception from this is ignored.
     */
    public void refreshWindowFlags() {
        requireMain();
        if (((IslandAnimationController) this.notchFixedBtn).pageStates.isExpandedHidden()) return;
        try {
            NativeWindowOwner controller = (NativeWindowOwner) this.host;
            WindowManager.LayoutParams params = controller.bigParams;
            if (params != null) params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            ViewManager wm = controller.windowManager;
            if (wm != null) wm.updateViewLayout(controller.views.bigLayout, params);
        } catch (Exception ignored) {}
    }

    @Override
    public final void close() {
        // Kind 0 detaches everything it registered and nulls its references, so later
        // refreshControls and isActivityAlive calls return early, and a second close finds those
        // fields null. Kind 1 must run on the main thread and closes its AnimationBuilder.
        switch (kind) {
            case 0:
            if (this.displayRoot != null) {
                this.displayRoot.removeCallbacks((DeferredAction) this.dismissTask);
            }
            if (this.prefsStore != null) {
                ((SharedPreferences) ((NotchSettings) this.prefsStore).secondary)
                        .unregisterOnSharedPreferenceChangeListener((PreferenceChangeListener) this.prefsListener);
            }
            if (this.slider != null) {
                ((LiquidSliderView) this.slider).setOnValueChangeListener(null);
                ((LiquidSliderView) this.slider).setOnValueCommitListener(null);
            }
            if (this.btnMinus != null) this.btnMinus.setOnClickListener(null);
            if (this.btnPlus != null) ((View) this.btnPlus).setOnClickListener(null);
            if (this.notchFixedBtn != null) ((View) this.notchFixedBtn).setOnClickListener(null);
            if (this.notchFlexBtn != null) ((View) this.notchFlexBtn).setOnClickListener(null);
            this.slider = null;
            this.btnMinus = null;
            this.btnPlus = null;
            this.notchFixedBtn = null;
            this.notchFlexBtn = null;
            this.imgFixed = null;
            this.imgFlex = null;
            this.prefsStore = null;
            this.displayRoot = null;
            this.host = null;
            return;
            default:
            requireMain();
            ((AnimationBuilder) this.notchFlexBtn).close();
            return;
        }
    }
}
