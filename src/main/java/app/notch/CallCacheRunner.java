/*
 * Runs one of two steps of a call layout switch on an IslandTransitionSession, chosen by which
 * constructor built the runner. Mode 0 first checks that the expanded slot for the layout type's
 * notice is visible, otherwise it completes the session with null. When visible, it loads the
 * views and stamps the pending time. It then configures at once, or, if the animation controller
 * is paused or busy, it prepares the views and routes configuration through a gated task on the
 * single executor. Mode 1 installs the views, stamps the current time, and resets the island to
 * its start state before showing it.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.os.SystemClock;
import android.view.View;

import com.telrevia.cook.R;

import java.util.EnumMap;

public final class CallCacheRunner implements Runnable {
    /**
     * Set to 0 by the (owner, key, state) constructor and to 1 by the (owner, state, key) one;
     * only the argument order tells them apart.
     */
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
                ArtworkMotionController motionController = owner;
                CallLayoutType layoutType = key;
                IslandTransitionSession session = state;
                // Visibility 0 is View.VISIBLE. Any other visibility skips all this and completes
                // the session with null.
                if (((NativeScene) motionController.viewRequests).state.expandedSlot(layoutType.notice).visibility == 0) {
                    // A false result means the original root isn't loaded, and this path treats
                    // that as a broken state.
                    if (!session.applyViews(false)) {
                        throw new IllegalStateException("Visible call cache without loaded original root");
                    }
                    ((EnumMap) motionController.pending).put(layoutType, SystemClock.elapsedRealtime());
                    CacheFetch configureTask = new CacheFetch(session, 0);
                    ArtworkMotionController artworkMotionController = session.host;
                    // When the controller is idle, configuration runs synchronously and nothing is
                    // scheduled.
                    if (!((IslandAnimationController) artworkMotionController.targets).isPaused()
                            && !((IslandAnimationController) artworkMotionController.targets).isBusy()) {
                        configureTask.run();
                        return;
                    }
                    ((NativeScene) artworkMotionController.viewRequests).shortcutOwner.lastUpdate = SystemClock.elapsedRealtime();
                    int heightTarget = ((IslandAnimationController) artworkMotionController.targets)
                            .getIslandSize(((NativeScene) artworkMotionController.viewRequests).service);
                    // Running icon size animations are cancelled before the layout mode and view
                    // offsets change.
                    if (SizeAnimator.isAnimating()) {
                        SizeAnimator realIconAnimator = SizeAnimator.findFor(((NativeScene) artworkMotionController.viewRequests).views.realIcon);
                        if (realIconAnimator != null) {
                            realIconAnimator.cancel(true);
                        }
                        SizeAnimator emptyIconAnimator = SizeAnimator.findFor(((NativeScene) artworkMotionController.viewRequests).views.emptyIcon);
                        if (emptyIconAnimator != null) {
                            emptyIconAnimator.cancel(true);
                        }
                    }
                    ((NativeScene) artworkMotionController.viewRequests).config.setLayoutMode(0);
                    ((NativeScene) artworkMotionController.viewRequests).views.roundedCollapsedLayout.setVisibility(View.GONE);
                    session.shiftViews(((IslandAnimationController) artworkMotionController.targets).getNotchOffset());
                    IslandAnimationController animationController = (IslandAnimationController) artworkMotionController.targets;
                    AccessibilityService accessibilityService = ((NativeScene) artworkMotionController.viewRequests).service;
                    int sizeCount = animationController.geometry.getIndex();
                    BluetoothResultHandler successCallback = new BluetoothResultHandler(session, 11);
                    BoundsUpdateConsumer frameCallback = new BoundsUpdateConsumer(session, sizeCount, heightTarget, configureTask, 4);
                    DispatchingFutureTask frameGate = new DispatchingFutureTask(session, successCallback, frameCallback, 5);
                    // The task is registered before it is handed to the executor, so it is listed
                    // even if it starts at once.
                    session.cancelables.add(new CancelAction(frameGate, 6));
                    ((NativeScene) session.host.viewRequests).singleExecutor.execute(frameGate);
                } else {
                    session.completeWith(null);
                }
            }
            default -> {
                ArtworkMotionController motionController = owner;
                IslandTransitionSession session = state;
                // Unlike mode 0, this passes true and ignores the result.
                session.applyViews(true);
                CallLayoutType layoutType = key;
                ((EnumMap) motionController.current).put(layoutType, SystemClock.elapsedRealtime());
                session.motionLayout.setTransitionListener(null);
                session.islandLayout.animate().withEndAction(null).cancel();
                session.islandLayout.clearAnimation();
                // A cancelled fade may have stopped part-way, so alpha is forced back to fully
                // opaque.
                session.islandLayout.setAlpha(1.0F);
                // The jump happens only when the layout is elsewhere, which avoids a redundant
                // state change.
                if (session.motionLayout.getCurrentState() != R.id.start) {
                    session.motionLayout.jumpToState(R.id.start);
                }
                ((NativeScene) motionController.viewRequests).state.setExpandedVisibility(layoutType.notice, 0);
                session.showIsland();
            }
        }
    }
}
