package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.os.SystemClock;
import android.view.View;

import com.telrevia.cook.R;

import java.util.EnumMap;

/**
 * Constructor argument order picks the mode: key before state gives 0, and state before key gives
 * 1.
 */
public final class CallCacheRunner implements Runnable {
    public final int mode;
    public final CallLayoutType key;
    public final IslandTransitionSession state;
    public final ArtworkMotionController owner;

    public CallCacheRunner(ArtworkMotionController owner, CallLayoutType key,
                           IslandTransitionSession state) {
        this.mode = 0;
        this.owner = owner;
        this.key = key;
        this.state = state;
    }

    public CallCacheRunner(ArtworkMotionController owner, IslandTransitionSession state,
                           CallLayoutType key) {
        this.mode = 1;
        this.owner = owner;
        this.state = state;
        this.key = key;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 -> {
                ArtworkMotionController oldShow = owner;
                CallLayoutType metadata = key;
                IslandTransitionSession progressCallback = state;
                // Proceeds only when the notice is VISIBLE. Otherwise the session completes with
                // null.
                if (((NativeScene) oldShow.viewRequests).state.expandedSlot(metadata.notice).visibility == 0) {
                    // A visible cache requires the original views to load, and failure throws.
                    if (!progressCallback.applyViews(false)) {
                        throw new IllegalStateException("Visible call cache without loaded original root");
                    }
                    ((EnumMap) oldShow.pending).put(metadata, SystemClock.elapsedRealtime());
                    CacheFetch configureTask = new CacheFetch(progressCallback, 0);
                    ArtworkMotionController artworkMotionController = progressCallback.host;
                    // When the controller is neither paused nor busy, the configuration runs at
                    // once and the animated path is skipped.
                    if (!((IslandAnimationController) artworkMotionController.targets).isPaused()
                            && !((IslandAnimationController) artworkMotionController.targets).isBusy()) {
                        configureTask.run();
                        return;
                    }
                    ((NativeScene) artworkMotionController.viewRequests).shortcutOwner.lastUpdate = SystemClock.elapsedRealtime();
                    // Read before the views are reset and shifted below.
                    int heightTarget = ((IslandAnimationController) artworkMotionController.targets)
                            .getIslandSize(((NativeScene) artworkMotionController.viewRequests).service);
                    // Running size animations on both views are cancelled so they do not overlap
                    // the reset that follows.
                    if (SizeAnimator.isAnimating()) {
                        SizeAnimator animator5 = SizeAnimator.findFor(((NativeScene) artworkMotionController.viewRequests).views.realIcon);
                        if (animator5 != null) {
                            animator5.cancel(true);
                        }
                        SizeAnimator animator6 = SizeAnimator.findFor(((NativeScene) artworkMotionController.viewRequests).views.emptyIcon);
                        if (animator6 != null) {
                            animator6.cancel(true);
                        }
                    }
                    ((NativeScene) artworkMotionController.viewRequests).config.setLayoutMode(0);
                    ((NativeScene) artworkMotionController.viewRequests).views.roundedCollapsedLayout.setVisibility(View.GONE);
                    progressCallback.shiftViews(((IslandAnimationController) artworkMotionController.targets).getNotchOffset());
                    IslandAnimationController appPreferences = (IslandAnimationController) artworkMotionController.targets;
                    AccessibilityService accessibilityService = ((NativeScene) artworkMotionController.viewRequests).service;
                    int sizeCount = appPreferences.geometry.getIndex();
                    BluetoothResultHandler successCallback = new BluetoothResultHandler(progressCallback, 11);
                    BoundsUpdateConsumer frameCallback = new BoundsUpdateConsumer(progressCallback, sizeCount, heightTarget, configureTask, 4);
                    DispatchingFutureTask frameGate = new DispatchingFutureTask(progressCallback, successCallback, frameCallback, 5);
                    // The cancel action is registered before execution, so the session can cancel
                    // the gate even while it is queued.
                    progressCallback.cancelables.add(new CancelAction(frameGate, 6));
                    ((NativeScene) progressCallback.host.viewRequests).singleExecutor.execute(frameGate);
                } else {
                    progressCallback.completeWith(null);
                }
            }
            default -> {
                ArtworkMotionController oldShow = owner;
                IslandTransitionSession progressCallback = state;
                // Mode 1 applies views without the visibility check that mode 0 makes.
                progressCallback.applyViews(true);
                CallLayoutType metadata = key;
                ((EnumMap) oldShow.current).put(metadata, SystemClock.elapsedRealtime());
                // The listener, pending animations and alpha are reset so the island starts from
                // an opaque state with nothing running.
                progressCallback.motionLayout.setTransitionListener(null);
                progressCallback.islandLayout.animate().withEndAction(null).cancel();
                progressCallback.islandLayout.clearAnimation();
                progressCallback.islandLayout.setAlpha(1.0F);
                // A(R.id.start) is called only when the current state is not already R.id.start.
                if (progressCallback.motionLayout.getCurrentState() != R.id.start) {
                    progressCallback.motionLayout.jumpToState(R.id.start);
                }
                ((NativeScene) oldShow.viewRequests).state.setExpandedVisibility(metadata.notice, 0);
                progressCallback.showIsland();
            }
        }
    }
}
