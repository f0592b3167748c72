/*
 * Controls the resident small-island music icon and the weather and music Lottie animations inside
 * an AccessibilityService overlay. Every public operation must run on the main thread and checks
 * that the visibility owner still holds the same service. close releases all view references and
 * marks the controller closed, so any later checked call throws. Rotation is a repeating
 * 360-degree spin, and a generation counter stamps each start so that end actions from older spins
 * can be told apart.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.airbnb.lottie.LottieAnimationView;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.Objects;
import java.util.function.BooleanSupplier;

public final class ResidentViewController implements AutoCloseable {
    public final ConditionCheck idleCheck;
    public final ControllerReceiver stateSink;
    public final ArrayList pendingActions = new ArrayList<>();
    public AccessibilityService service;
    public NotchViews residentViews;
    public ViewVisibilityOwner visibility;
    public NotchSettings preferences;
    public LottieAnimationView smallWeatherAnimation;
    public LottieAnimationView bigWeatherAnimation;
    public LottieAnimationView smallMusicAnimation;
    public View smallIconParent;
    public boolean rotating;
    /**
     * Incremented by startRotation, stopRotation (when it acts) and close. startRotation passes
     * the new value to the animation's end action.
     */
    public long generation;
    /**
     * Set from the caller on startRotation. It is reset to FlagSupplier(0) on stop and to
     * FlagSupplier(2) on close.
     */
    public BooleanSupplier idleCondition;
    public boolean closed;

    /**
     * Must run on the main thread with non-null arguments, and the service must already be
     * installed in the visibility owner, otherwise ensureOwnership throws.
     */
    public ResidentViewController(AccessibilityService service, NotchViews residentViews,
            ViewVisibilityOwner visibility, NotchSettings preferences,
            ConditionCheck idleCheck, ControllerReceiver stateSink) {
        idleCondition = new FlagSupplier(0);
        requireMainThread();
        this.idleCheck = idleCheck;
        this.stateSink = stateSink;
        this.service = Objects.requireNonNull(service, "actual service");
        this.residentViews = Objects.requireNonNull(residentViews, "actual resident Views");
        this.visibility = Objects.requireNonNull(visibility, "actual visibility owner");
        this.preferences = Objects.requireNonNull(preferences, "preferences");
        View small = residentViews.realSmallLayout;
        smallMusicAnimation = small.findViewById(R.id.lottieSmallMusic);
        smallIconParent = small.findViewById(R.id.cardLeftSmallIconParentMusic);
        smallWeatherAnimation = small.findViewById(R.id.smallWeatherLottie);
        // The big weather view is looked up by resource name at runtime, so a layout without that
        // id leaves bigWeatherAnimation null.
        int bigLottieId = service.getResources().getIdentifier("bigWeatherLottie", "id", service.getPackageName());
        if (bigLottieId != 0) {
            bigWeatherAnimation = residentViews.bigLayout.findViewById(bigLottieId);
        }
        ensureOwnership();
    }

    public static void requireMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) return;
        throw new IllegalStateException("Main thread required");
    }

    public final void hideResident(NotchLayoutType type) {
        ViewSlot slot = visibility.smallSlot(type);
        View host = slot.view;
        if (host != null) host.setVisibility(View.GONE);
        // The raw value 8 is the same as View.GONE.
        visibility.setSmallVisibility(type, 8);
        residentViews.smallScroller.applyPageChange(1, (FlexibleRelativeLayout)host, null, true);
    }

    /**
     * Returns false once closed, or when checkInstalled throws IllegalStateException. Otherwise it
     * compares the installed service with this controller's service by identity.
     */
    public final boolean ownsService() {
        if (closed) return false;
        try {
            ViewVisibilityOwner visibilityOwner = visibility;
            visibilityOwner.checkInstalled();
            return visibilityOwner.service == service;
        }
        catch (IllegalStateException ignored) {
            return false;
        }
    }

    @Override
    public final void close() {
        requireMainThread();
        // Repeated calls return here, so the teardown runs only once.
        if (closed) return;
        closed = true;
        idleCondition = new FlagSupplier(2);
        ++generation;
        if (pendingActions.size() > 0) {
            throw new NullPointerException();
        }
        pendingActions.clear();
        // Each animation is stopped in its own try block, so a failure on one view does not stop
        // the others from being paused.
        try {
            if (smallMusicAnimation != null) {
                smallMusicAnimation.setProgress(0.0f);
                smallMusicAnimation.pauseAnimation();
            }
        }
        catch (Exception ignored) {

        }
        try {
            if (bigWeatherAnimation != null) bigWeatherAnimation.pauseAnimation();
        }
        catch (Exception ignored) {

        }
        try {
            if (smallWeatherAnimation != null) smallWeatherAnimation.pauseAnimation();
        }
        catch (Exception ignored) {

        }
        try {
            if (smallIconParent != null) {
                // Clears the pending end action before cancelling, so the rotation does not chain
                // into another spin.
                smallIconParent.animate().withEndAction(null).cancel();
            }
        }
        catch (Exception ignored) {

        }
        stateSink.accept(Boolean.FALSE);
        rotating = false;
        smallWeatherAnimation = null;
        bigWeatherAnimation = null;
        smallMusicAnimation = null;
        smallIconParent = null;
        // Dropping these references means any later call fails ensureOwnership, because closed is
        // already true.
        service = null;
        residentViews = null;
        visibility = null;
        preferences = null;
    }

    public final void ensureOwnership() {
        if (ownsService()) return;
        throw new IllegalStateException("Idle cleanup no longer owns the actual service");
    }

    public final void startRotation(boolean smallIslandShowing, BooleanSupplier idleWhileTrue) {
        requireMainThread();
        ensureOwnership();
        View parent = smallIconParent;
        // A spin already in progress is restarted only when the small island is showing. Without a
        // parent view, nothing happens.
        if (parent == null || rotating && !smallIslandShowing) {
            return;
        }
        idleCondition = idleWhileTrue;
        long token = ++generation;
        try {
            // One turn takes 6 seconds at constant speed. The end action gets this start's token,
            // and a later start or stop bumps generation past it.
            parent.animate().rotationBy(360.0f).setDuration(6000L).setInterpolator(new LinearInterpolator()).
                    withEndAction(new DispatchTask3(15, token, this)).start();
            rotating = true;
        }
        catch (Exception ignored) {
            // If the animator throws, the icon is marked as not rotating, so a later start can try
            // again.
            rotating = false;
        }
    }

    public final void stopRotation(boolean force) {
        // Reset before the thread and ownership checks, so the idle condition is cleared even when
        // those checks throw.
        idleCondition = new FlagSupplier(0);
        requireMainThread();
        ensureOwnership();
        try {
            if (rotating || force) {
                ++generation;
                if (smallIconParent != null) {
                    smallIconParent.animate().withEndAction(null).cancel();
                    // Folds the accumulated angle back below one turn, for example 1125 degrees
                    // becomes 45, so later rotationBy calls start from a small value.
                    smallIconParent.setRotation(smallIconParent.getRotation() % 360.0f);
                }
                rotating = false;
                boolean rotationEnabled = true;
                try {
                    // A failed preference read keeps the default true, which leaves the icon at
                    // its current angle.
                    rotationEnabled = ((SharedPreferences) preferences.secondary).getBoolean("key_rotation_enable", true);
                }
                catch (Exception ignored) {

                }
                if (!rotationEnabled && smallIconParent != null) {
                    smallIconParent.setRotation(0.0f);
                }
            }
        }
        catch (Exception ignored) {

        }
        // Cleared again outside the try, so an exception part-way through still leaves the
        // controller marked as not rotating.
        rotating = false;
    }

    /** Shows or hides the resident small music icon; hiding also stops its rotation. */
    public final void setVisible(boolean visible) {
        requireMainThread();
        ensureOwnership();
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (!visible) {
            // Passing false means the spin is cancelled only if one is running.
            stopRotation(false);
            if (smallMusicAnimation != null) {
                smallMusicAnimation.pauseAnimation();
            }
        }
        if (smallIconParent != null) {
            smallIconParent.setVisibility(visibility);
        }
        if (smallMusicAnimation != null) {
            smallMusicAnimation.setVisibility(visibility);
        }
    }

    /** Plays or stops the resident music animation; stopped, it is reset to its first frame. */
    public final void setShown(boolean shown) {
        requireMainThread();
        ensureOwnership();
        if (smallMusicAnimation == null) return;
        if (shown) {
            smallMusicAnimation.resumeAnimation();
        } else {
            smallMusicAnimation.setProgress(0.0f);
            smallMusicAnimation.pauseAnimation();
        }
    }

    public final void hideIfIdle() {
        requireMainThread();
        ensureOwnership();
        // Does nothing unless the idle check passes. When it does, the animation is reset to frame
        // 0 and false is reported to the state sink.
        if (!idleCheck.getAsBoolean()) return;
        if (smallMusicAnimation != null) {
            smallMusicAnimation.setProgress(0.0f);
            smallMusicAnimation.pauseAnimation();
        }
        stateSink.accept(Boolean.FALSE);
    }
}
