package app.notch;

import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.telrevia.cook.R;

/**
 * A step tagged with the generation (token) it was started under; kind picks the role. Kind 1 is
 * a DisablePopups background load, kind 3 a network capability update, kind 7 the failure of a
 * touch settings read, kind 8 the padlock's exit once the lock screen gave way. A step whose
 * generation is no longer current changes nothing.
 */
public final class LoadTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final long token;
    public final Object first;
    public final Object second;

    public LoadTask(Object owner, long token, Object first, Object second, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.token = token;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 1:
                load();
                return;
            case 3: {
                NetworkStateCallback callback = (NetworkStateCallback) this.owner;
                if (callback.owner.isCurrent(this.token)) {
                    new MultiTaskRunnable2(1, callback, (NetworkCapabilities) this.second, (Network) this.first, false).run();
                }
                return;
            }
            case 7: {
                IslandTouchController touch = (IslandTouchController) this.owner;
                // The settings read failed: a current gesture reports it, and the event is
                // recycled either way.
                if (this.token == touch.gestureGeneration) {
                    touch.context.logActionFailure((Exception) this.first);
                }
                touch.recycleIfPending((MotionEvent) this.second);
                return;
            }
            case 8: {
                // The lock screen gave way (ScreenLifecycle.showLockScreen): while no newer page
                // show pass started since, the padlock leaves the island as the other lock-slot
                // hides do (view and slot GONE, the island laid out again); the step then ends.
                IslandContext island = (IslandContext) this.owner;
                if (island.session.isCurrent(this.token)
                        && island.state.smallSlot(NotchLayoutType.SCREEN_LOCK).visibility == View.VISIBLE) {
                    View padlock = island.state.smallSlot(NotchLayoutType.SCREEN_LOCK).view;
                    if (padlock != null) {
                        padlock.setVisibility(View.GONE);
                    }
                    island.state.setSmallVisibility(NotchLayoutType.SCREEN_LOCK, View.GONE);
                    island.layoutOwner.refreshIsland(false);
                    island.idleTimer.requestHideCheck();
                }
                ((ActionState) this.first).complete(null);
                return;
            }
            default:
                throw new IllegalArgumentException("Unknown load task " + this.kind);
        }
    }

    /**
     * Runs on the screen's executor. The result (or failure) is handed back on the main thread,
     * where it is dropped unless this load is still the current one.
     */
    private void load() {
        DisablePopups popups = (DisablePopups) this.owner;
        Object result = null;
        Exception failure = null;
        try {
            result = ((BlockReader) this.first).readBlock(this.token);
        } catch (Exception e) {
            failure = e;
        }
        Object value = result;
        Exception error = failure;
        popups.mainHandler.post(() -> {
            if (!popups.isCurrentLoad(this.token)) {
                return;
            }
            popups.loading = false;
            popups.loadFuture = null;
            popups.findViewOrThrow(R.id.showProgressLayout).setVisibility(View.GONE);
            for (LottieAnimationView lottie : popups.lottieViews) {
                lottie.pauseAnimation();
            }
            if (error != null) {
                Log.w("CookDisablePopups", "Original load failed", error);
                popups.setControlsEnabled(true);
                return;
            }
            ((Acceptor) this.second).accept(value);
        });
    }
}
