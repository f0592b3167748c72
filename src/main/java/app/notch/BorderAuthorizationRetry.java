/*
 * Polls every 50 ms, for at most 1200 ms, for the cached verification that lets the flashy
 * notification border show, then signals the border once. The constructor snapshots the controller
 * generation, two global counters, a deadline, and the current small scroller with its dynamic
 * function. run gives up as soon as any of these has moved on. An instance is live only while it
 * is the controller's pendingRunnable, and every exit except a repost clears that field.
 */
package app.notch;

import android.os.SystemClock;
import android.util.Log;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;

public final class BorderAuthorizationRetry implements Runnable {
    public final IslandType function;
    public final NotchBorderController owner;
    public final long frameToken;
    public final long sceneToken;
    public final long token;
    public final long deadline;
    public final DynamicNotchScroller scroller;

    @Override
    public final void run() {
        // A stale instance that a newer retry has replaced stops here without touching the field.
        if (owner.pendingRunnable != this) {
            return;
        }
        try {

            if (owner.isBorderAllowed() && token == owner.generation && SystemClock.elapsedRealtime() <= deadline
                    && sceneToken == EditorCommit.COMMIT_COUNTER.get() && frameToken == PreferenceCache.signatureCounter.get()
                    && owner.visibilityChecker.isFlashyBorderEnabled()) {
                DynamicNotchScroller currentScroller = owner.host.views.smallScroller;
                if (scroller == currentScroller && function == currentScroller.getCurrentDynamicFunction()) {
                    StateSync state = owner.visibilityChecker;
                    boolean enabled = false;
                    if (state.isFlashyBorderEnabled()) {
                        NativeWindowOwner windowOwner = state.service;
                        enabled = PreferenceCache.checkCachedVerification(windowOwner.service);
                    }

                    if (enabled) {
                        owner.pendingRunnable = null;
                        owner.signalBorder();
                        return;
                    }
                    if (PreferenceCache.dispatcher.snapshot.enabled) {
                        // Reposting the same instance keeps pendingRunnable pointing at it; with
                        // the 1200 ms deadline this allows roughly two dozen attempts.
                        owner.handler.postDelayed(this, 50);
                        return;
                    }
                    // Verification is not cached yet and the dispatcher is off, so waiting longer
                    // cannot help.
                    owner.pendingRunnable = null;
                    return;
                }
            }
            owner.pendingRunnable = null;
        } catch (Exception e) {
            owner.pendingRunnable = null;
            Log.e("CookNotificationBorder", "Border authorization retry failed", e);
        }
    }

    public BorderAuthorizationRetry(NotchBorderController owner, long token) {
        this.owner = owner;
        this.token = token;
        sceneToken = EditorCommit.COMMIT_COUNTER.get();
        frameToken = PreferenceCache.signatureCounter.get();
        // elapsedRealtime keeps counting through deep sleep and is not affected by wall-clock
        // changes.
        deadline = SystemClock.elapsedRealtime() + 1200;
        scroller = owner.host.views.smallScroller;
        function = scroller.getCurrentDynamicFunction();
    }
}
