/*
 * Drives a gradient border around the notch island when a notification signal arrives, and runs
 * only on the main thread. The constructor finds two border views and a clip layout in the host's
 * layouts. It then applies the width, speed and color preferences and registers a listener so that
 * later preference changes are re-applied. signalBorder checks that the owner is still the active
 * service, bumps a generation counter and drops any pending authorization retry. It then either
 * hides the borders, shakes the collapsed island, posts a retry, or shows one border and
 * reschedules hideRunnable. close stops the listener, posted callbacks and shake animators and
 * hides both borders, after which isBorderAllowed returns false.
 */
package app.notch;

import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.zentenix.notchscreenview.customviews.GradientBorderAnimation;
import com.zentenix.notchscreenview.customviews.RoundedClipLayout;
import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Shows the gradient notification border and applies its preference settings.
 */
public final class NotchBorderController implements AutoCloseable {
    private static final String TAG = "CookNotificationBorder";

    public final NativeWindowOwner host;
    public final GradientBorderAnimation borderView;
    public final GradientBorderAnimation newBorderView;
    public final RoundedClipLayout clipLayout;
    public final StateSync visibilityChecker;
    public final NativeScene scene;
    public final SharedPreferences prefs;
    /**
     * Main-looper handler that carries the 50 ms authorization retry and the 1200 ms hideRunnable;
     * close removes everything posted to it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Retry posted when the flashy border is enabled but not yet verified; each signal removes the
     * previous one before it may post a new one.
     */
    public BorderAuthorizationRetry pendingRunnable;
    /**
     * Shake animators started by signalBorder, held so close can cancel them and undo their
     * translationX.
     */
    public final ArrayList<ObjectAnimator> animators = new ArrayList<>();
    /**
     * Set once by close; after that applySettings returns early and isBorderAllowed returns false.
     */
    public boolean closed;
    /**
     * Incremented by every signal that passes isBorderAllowed and by close; each retry is
     * constructed with the value current when it is posted.
     */
    public long generation;
    public final BorderTask hideRunnable = new BorderTask(this, 0);
    public final BorderTask showRunnable = new BorderTask(this, 1);
    /**
     * SharedPreferences keeps change listeners only weakly, so this field keeps the listener
     * alive; the same instance must be passed to register and unregister.
     */
    public final PreferenceChangeListener prefsListener = new PreferenceChangeListener(this, 16);

    /**
     * Must run on the main thread. Throws if scene is null or if its config is not the same object
     * as host, so the views and preferences come from one owner. The lookups may return null, and
     * later code checks borderView, newBorderView and clipLayout before use.
     */
    public NotchBorderController(NativeWindowOwner host, NativeScene scene,
                                 StateSync visibilityChecker) {
        ensureMainThread();
        this.host = host;
        this.scene = Objects.requireNonNull(scene, "actual native scene owner");
        if (scene.config != host) {
            throw new IllegalArgumentException("Border owner mismatch");
        }
        this.visibilityChecker = visibilityChecker;
        borderView = (GradientBorderAnimation) host.views.emptySmallLayout
                .findViewById(R.id.viewGradientBorder);
        newBorderView = (GradientBorderAnimation) host.views.realSmallLayout
                .findViewById(R.id.newViewGradientBorder);
        clipLayout = (RoundedClipLayout) host.views.emptySmallLayout
                .findViewById(R.id.backParentEmptySmall);
        // Border settings come from the scene's secondary preferences; the notch style read in
        // signalBorder comes from the primary ones.
        prefs = (SharedPreferences) scene.prefs.secondary;
        // Settings are applied before the listener is registered, so the views are configured even
        // if no preference ever changes.
        applySettings();
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }

    /**
     * A thread with no looper gets null from myLooper, which differs from the main looper, so it
     * also throws.
     */
    public static void ensureMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Native border signal requires Main");
        }
    }

    /**
     * Reads style, colors, width and speed, then pushes them into each non-null border view. All
     * parsing happens before the loop, so a bad color token throws, is logged, and leaves both
     * views untouched.
     */
    public void applySettings() {
        NativeWindowOwner owner = host;
        SharedPreferences prefs = this.prefs;
        if (closed) return;
        try {
            // Style 1, the default, selects the multi-color list; any other value selects the
            // single-color list and its own default.
            boolean multiColor = prefs.getInt("border_animation_style", 1) == 1;
            String rawColors = prefs.getString(
                    multiColor ? "border_animation_multi_color"
                            : "border_animation_single_color",
                    multiColor ? "#4285F4;#EA4335;#FBBC04;#34A853;#4285F4"
                            : "#00000000;#FFFFFF00");
            // Limit -1 keeps trailing empty tokens, so a list ending in ';' yields an empty token
            // that makes Color.parseColor throw and aborts the whole update.
            String[] colorTokens = rawColors.split(";", -1);
            int[] colors = new int[colorTokens.length];
            for (int index = 0; index < colorTokens.length; index++) {
                colors[index] = Color.parseColor(colorTokens[index]);
            }
            float minWidth = owner.service.getResources()
                    .getDimensionPixelSize(R.dimen._1sdp);
            // Width is a percentage of the _9sdp size plus the _1sdp minimum. For example, with
            // the default 10 and sizes of 27 px and 3 px, the width is 10/100*27+3 = 5.7 px.
            float borderWidth = prefs.getInt("border_animation_width", 10) / 100f
                    * owner.service.getResources().getDimensionPixelSize(R.dimen._9sdp) + minWidth;
            NotchInfo enabled = owner.configuration;
            // Folded wide layouts get 65% of that width, so 5.7 px becomes about 3.7 px.
            if (enabled.isFolded && enabled.isWide) {
                borderWidth *= 0.65f;
            }
            // Speed is the raw integer preference, default 4, passed on as a float.
            float speed = prefs.getInt("border_animation_speed", 4);
            GradientBorderAnimation[] animations = new GradientBorderAnimation[]{borderView, newBorderView};
            for (GradientBorderAnimation view : animations) {
                if (view == null) {
                    continue;
                }
                view.setGradientColors(colors);
                view.setBorderWidth(borderWidth);
                view.setSpeed(speed);
            }
        } catch (Exception exception) {
            Log.e(TAG, "Original native border settings could not apply", exception);
        }
    }

    /**
     * Handles one border signal on the main thread. Settings are re-applied first, then the
     * generation is bumped and any pending retry is dropped, so only the newest signal can leave a
     * retry behind. Non-notification island functions, notch style 2 and a failed authorization
     * each end early; exceptions are logged, not thrown.
     */
    public void signalBorder() {
        NativeScene scene = this.scene;
        StateSync checker = this.visibilityChecker;
        NativeWindowOwner owner = this.host;
        ensureMainThread();
        // Returns before touching any state when closed or when the host service is no longer the
        // scene's active one.
        if (!isBorderAllowed()) return;
        applySettings();
        generation++;
        BorderAuthorizationRetry pending = this.pendingRunnable;
        if (pending != null) {
            handler.removeCallbacks(pending);
        }
        pendingRunnable = null;
        try {
            IslandType function = owner.views.smallScroller.getCurrentDynamicFunction();
            // Only a null, Blank or Notification island function may show the border; any other
            // function hides both borders.
            if (function != null && function != IslandType.Blank
                    && function != IslandType.Notification) {
                hideBorders();
                return;
            }
            // The result of isModeAllowed(false) decides both whether to shake and whether to show
            // a border.
            boolean collapsed = owner.isModeAllowed(false);
            SharedPreferences stylePrefs = (SharedPreferences) scene.prefs.primary;
            // Notch style 2 never draws a border: it shakes the collapsed layout when collapsed
            // and hides the borders in either case.
            if (stylePrefs.getInt("keyNotchStyle", 1) == 2) {
                if (collapsed) {
                    // Shake the island instead of drawing the border.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(owner.views.realCollapsedLayout, "translationX",
                            0.0f, 20.0f, -20.0f, 15.0f, -15.0f, 10.0f, -10.0f, 5.0f, -5.0f, 0.0f);
                    animator.setDuration(600L);
                    animator.setInterpolator(new DecelerateInterpolator());
                    animators.removeIf(new AnimatorFilter(0));
                    // Keeping the animator lets close cancel it and reset translationX.
                    animators.add(animator);
                    animator.start();
                }
                hideBorders();
                return;
            }
            // Showing the border needs both the flashy-border setting and a cached verification
            // for the checker's service.
            boolean authorized = checker.isFlashyBorderEnabled()
                    && PreferenceCache.checkCachedVerification(checker.service.service);
            if (!authorized) {
                // When the border is enabled but unverified, a retry tagged with the current
                // generation runs 50 ms later. The borders are left as they are while
                // isFlashyBorderActive reports true.
                if (checker.isFlashyBorderEnabled()) {
                    pendingRunnable = new BorderAuthorizationRetry(this, generation);
                    handler.postDelayed(pendingRunnable, 50L);
                }
                if (!checker.isFlashyBorderActive()) {
                    hideBorders();
                }
                return;
            }
            // A non-collapsed island shows nothing here but still reschedules hideRunnable.
            if (collapsed) {
                RoundedClipLayout clip = this.clipLayout;
                // Both borders take the clip layout's radius, or 100 when there is no clip layout,
                // so whichever one is shown matches the island.
                float radius = clip == null ? 100.0f : clip.getRadius();
                GradientBorderAnimation target = borderView;
                if (target != null) {
                    target.setCornerRadius(radius);
                }
                if (newBorderView != null) {
                    newBorderView.setCornerRadius(radius);
                }
                // Layout mode 1 shows newBorderView and any other mode shows borderView; the view
                // not chosen keeps its current visibility.
                if (scene.config.layoutMode == 1) {
                    target = newBorderView;
                }
                if (target != null) {
                    target.setVisibility(View.VISIBLE);
                }
            }
            // Removing first keeps a single pending hideRunnable, so the 1200 ms delay restarts
            // with every signal.
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, 1200L);
        } catch (Exception exception) {
            Log.e(TAG, "Original border signal failed", exception);
        }
    }

    @Override
    public void close() {
        ensureMainThread();
        if (closed) return;
        closed = true;
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        generation++;
        handler.removeCallbacksAndMessages(null);
        pendingRunnable = null;
        int index = 0;
        int count = animators.size();
        while (index < count) {
            animators.get(index).cancel();
            index = index + 1;
        }

        // The flag is read before the list is cleared, so translationX is reset only when some
        // shake animator was held.
        boolean reset = !animators.isEmpty();
        animators.clear();
        if (reset) {
            host.views.realCollapsedLayout.setTranslationX(0f);
        }
        hideBorders();
    }

    public void hideBorders() {
        // Null views are skipped because the constructor's lookups may have found nothing.
        if (borderView != null) {
            borderView.setVisibility(View.GONE);
        }
        if (newBorderView != null) {
            newBorderView.setVisibility(View.GONE);
        }
    }

    public boolean isBorderAllowed() {
        // True only while the controller is open and the scene still reports the host's service as
        // active.
        return !closed
                && this.scene.isActiveService(this.host.service);
    }

    /**
     * Whether a border slide animation is running; withPending also counts a posted retry of the
     * border authorization.
     */
    public boolean isRunning(boolean withPending) {
        // Checks each animator's live state, so finished shakes still in the list do not count.
        for (int index = 0; index < animators.size(); index++) {
            if (animators.get(index).isRunning()) {
                return true;
            }
        }
        // Without withPending, a posted retry alone does not count as running.
        return withPending && pendingRunnable != null;
    }
}
