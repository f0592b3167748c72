/*
 * Main-thread presenter for the small round notification. It shows or hides the round layout and
 * spins the music icon. Before each change it checks that it still owns the current accessibility
 * service and its overlay. Shown or hidden state lives in the shared owner's pendingCount: 0 means
 * shown and 8 means hidden, matching View.VISIBLE and View.GONE. Rotation runs as 6-second full
 * turns, each tagged with an animationToken value. close cancels pending tasks and the animation,
 * then nulls its references, after which every ownership check throws.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telrevia.cook.R;

import cook.display.CookOrientationRootLayout;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

/** Small round notification: visibility and rotation of the music icon. */
public final class RoundNotifPresenter implements AutoCloseable {
    public final ExecutorService ioExecutor;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * cancel and close copy this synchronized set under its lock, so each task.cancel runs without
     * the lock held.
     */
    public final Set<ServiceTask> pendingTasks =
            Collections.synchronizedSet(new HashSet<>());
    public AccessibilityService service;
    public NotchSettings preferences;
    public ViewVisibilityOwner visibility;
    public MediaSessionTracker2 controller;
    public NotchBinder sessionHolder;
    public OwnerHolder sessionHost;
    public RelativeLayout smallRoundLayout;
    public ImageView musicIcon;
    /**
     * Holds the supplier given to startRotation; stopRotation resets it to FlagSupplier(0) and
     * close sets FlagSupplier(2).
     */
    public BooleanSupplier stopCondition = new FlagSupplier(0);
    public boolean animating;
    /**
     * Incremented by each startRotation, forced or active stop, and close. startRotation passes
     * the new value to its end action.
     */
    public long animationToken;
    /**
     * Volatile, so a read on any thread sees the value close wrote.
     */
    public volatile boolean closed;

    public RoundNotifPresenter(AccessibilityService service,
            CookOrientationRootLayout roundRoot, NotchSettings preferences,
            ViewVisibilityOwner visibility, MediaSessionTracker2 controller,
            NotchBinder sessionHolder, OwnerHolder sessionHost,
            ExecutorService ioExecutor) {
        requireMainThread();
        this.service = Objects.requireNonNull(service, "actual service");
        this.preferences = Objects.requireNonNull(preferences, "preferences");
        this.visibility = Objects.requireNonNull(visibility, "visibility");
        this.controller = controller;
        this.sessionHolder = sessionHolder;
        this.sessionHost = sessionHost;
        this.ioExecutor = Objects.requireNonNull(ioExecutor, "actual IO executor");
        Objects.requireNonNull(roundRoot, "actual ROUND root");
        // Views are looked up once here. After close they are nulled and not looked up again.
        smallRoundLayout = roundRoot.findViewById(R.id.childSmallRoundNotif);
        musicIcon = roundRoot.findViewById(R.id.imgMusic3RoundSmall);
        requireOwnership();
        visibility.checkInstalled();
        // Both the visibility owner and the current overlay must hold this exact service instance,
        // compared by reference.
        if (visibility.service != service || currentOverlay().service != service) {
            throw new IllegalStateException("Presentation requires the current service's actual Views");
        }
    }

    public void show() {
        requireMainThread();
        requireOwnership();
        // A nonzero count means hidden; showing sets the view visible and resets the count to 0,
        // so repeated show calls do nothing.
        if (sessionHost.owner.pendingCount != 0) {
            if (smallRoundLayout != null) smallRoundLayout.setVisibility(View.VISIBLE);
            sessionHost.owner.pendingCount = 0;
        }
    }
    public void hide() {
        requireMainThread();
        requireOwnership();
        if (sessionHost.owner.pendingCount == 0) {
            if (smallRoundLayout != null) smallRoundLayout.setVisibility(View.GONE);
            sessionHost.owner.pendingCount = 8;
        }
    }
    /** Hides the small round layout; force applies GONE again even when it already counts as hidden. */
    public void hide(boolean force) {
        requireMainThread();
        requireOwnership();
        if (force || sessionHost.owner.pendingCount == 0) {
            if (smallRoundLayout != null) smallRoundLayout.setVisibility(View.GONE);
            sessionHost.owner.pendingCount = 8;
        }
    }
    /** Hides as hide(force), only while the requesting source is still valid. */
    public void hideAndThen(boolean force, BooleanSupplier allowed) {
        // Unlike hide, the supplier runs before any main-thread or ownership check, on the calling
        // thread.
        if (allowed.getAsBoolean()) {
            hide(force);
        }
    }
    public void startRotation(boolean force, BooleanSupplier allowed) {
        requireMainThread();
        requireOwnership();
        // A running rotation is kept unless force is set. A forced call starts another animation
        // and bumps the token, so the earlier end action holds an older token.
        if (musicIcon == null || (animating && !force)) return;
        animating = true;
        stopCondition = Objects.requireNonNull(allowed);
        // Pre-increment, so the first rotation carries token 1.
        long token = ++animationToken;
        try {
            musicIcon.animate().rotationBy(360f).setDuration(6000)
                    .setInterpolator(new LinearInterpolator())
                    .withEndAction(new DispatchTask3(6, token, this)).start();
        } catch (Exception ignored) {
            // If starting the animation throws, animating is cleared so a later call can try
            // again.
            animating = false;
        }
    }
    public void stopRotation(boolean force) {
        // Reset before the thread and ownership checks, so the condition is cleared even when
        // those checks throw.
        stopCondition = new FlagSupplier(0);
        requireMainThread();
        requireOwnership();
        try {
            if (!animating && !force) return;
            animationToken++;
            // The end action is removed before cancelling, so the DispatchTask3 for the current
            // turn is dropped.
            if (musicIcon != null) musicIcon.animate().withEndAction(null).cancel();
            // Reduces the angle modulo 360, so 725 degrees becomes 5; a missing icon gives 0.
            float angle = musicIcon == null ? 0f : musicIcon.getRotation() % 360f;
            // Unless forced, the reduced angle is written back only when more than 2000 ms have
            // passed since NativeScene.lastTimestamp.
            if (force || SystemClock.elapsedRealtime() - NativeScene.lastTimestamp
                    > 2000L) {
                if (musicIcon != null) musicIcon.setRotation(angle);
            }
            animating = false;
            boolean rotationEnabled = true;
            try {
                // A failed preference read keeps the default true, leaving the icon at its current
                // angle; false resets the icon to 0 degrees.
                rotationEnabled = ((SharedPreferences) preferences.secondary)
                        .getBoolean("key_rotation_enable", true);
            } catch (Exception ignored) {
            }
            if (!rotationEnabled) {
                if (musicIcon != null) musicIcon.setRotation(0f);
            }
        } catch (Exception ignored) {
            // Any failure still clears animating, so a later start is not blocked.
            animating = false;
        }
    }

    /** Cancels the pending tasks and stops the rotation; the presenter stays usable. */
    public void cancel() {
        requireMainThread();
        ServiceTask[] tasks;
        synchronized (pendingTasks) {
            tasks = pendingTasks.toArray(new ServiceTask[0]);
        }
        for (ServiceTask task : tasks) {
            task.cancel();
        }
        // An unforced stop, which returns early when no rotation is running.
        stopRotation(false);
    }

    /** Shows the small round layout when active, hides it otherwise. */
    public void setActive(boolean active) {
        if (active) show(); else hide();
    }

    /** Stops the music icon's rotation (an unforced stop). */
    public void stop() {
        stopRotation(false);
    }

    public boolean isOwningService() {
        // Closed is tested first, so after close the nulled sessionHost is never read here.
        return !closed && sessionHost.owner.isActiveService(service);
    }
    public NativeWindowOwner currentOverlay() {
        NativeWindowOwner overlay = AppHolder.requireOrientationOwner();
        // Throws when the orientation owner now belongs to another service instance.
        if (overlay.service != service) throw new IllegalStateException("Service was replaced");
        return overlay;
    }
    public void requireOwnership() {
        if(!isOwningService())throw new IllegalStateException("Presentation no longer owns the service");
        // Called only for its check; the returned overlay is ignored.
        currentOverlay();
    }
    public static void requireMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Main thread required");
        }
    }
    public void finishTask(ServiceTask task) {
        // Asks the idle timer for a hide check, then calls fail with null on the task.
        sessionHost.owner.idleTimer.requestHideCheck();task.fail(null);
    }

    /** Cancels pending tasks and the rotation, then drops all references. */
    @Override
    public void close() {
        requireMainThread();
        // A second close returns at once.
        if (closed) return;
        closed = true;
        stopCondition = new FlagSupplier(2);
        animationToken++;
        ServiceTask[] tasks;
        synchronized (pendingTasks) {
            tasks = pendingTasks.toArray(new ServiceTask[0]);
        }
        RuntimeException failure = null;
        for (ServiceTask task : tasks) {
            try {
                task.cancel();
            } catch (RuntimeException exception) {
                // Keeps the first exception and attaches later ones as suppressed, so every task
                // gets cancel called even when one throws.
                if (failure == null) failure = exception; else failure.addSuppressed(exception);
            }
        }
        try {
            if (musicIcon != null) musicIcon.animate().withEndAction(null).cancel();
        } catch (RuntimeException exception) {
            if (failure == null) failure = exception; else failure.addSuppressed(exception);
        } finally {
            animating = false;
            smallRoundLayout = null;
            musicIcon = null;
            sessionHost = null;
            sessionHolder = null;
            controller = null;
            visibility = null;
            preferences = null;
            service = null;
        }
        if (failure != null) throw failure;
    }
}
