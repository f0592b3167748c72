/*
 * Runs one step of an island transition session, chosen by step number. A step either jumps to the
 * end state and starts, runs the transition to its end, applies expanded visibility and layout, or
 * hides the content once no newer request is pending. Step 1 and the default step first check that
 * the session is still attached, and the default also checks that it is current.
 */
package app.notch;

import android.view.View;

import com.telrevia.cook.R;

import java.util.EnumMap;

public final class TransitionStepRunnable implements Runnable {
    public final TransitionSession controller;
    public final int step;

    public TransitionStepRunnable(TransitionSession transitionSession, int step) {
        this.step = step;
        this.controller = transitionSession;
    }

    @Override
    public final void run() {
        TransitionSession transitionSession = this.controller;
        switch (this.step) {
            case 0:
                // The jump happens only when the layout is not already at the end, so the start
                // state is set just once.
                if (transitionSession.motionLayout.getCurrentState() != R.id.end) {
                    transitionSession.motionLayout.jumpToState(R.id.end);
                }
                transitionSession.startTransition();
                return;
            case 1:
                if (transitionSession.isAttached()) {
                    boolean z = transitionSession.showing;
                    ArtworkMotionController artworkMotionController = transitionSession.host;
                    // When showing, the collapsed placeholders are hidden, the real collapsed view
                    // made transparent and the rounded one removed from layout, all before the
                    // transition runs.
                    if (z) {
                        ((NativeScene) artworkMotionController.viewRequests).views.emptyCollapsedLayout.setVisibility(View.INVISIBLE);
                        ((NativeScene) artworkMotionController.viewRequests).config.setOrientationState(4);
                        ((NativeScene) artworkMotionController.viewRequests).views.realCollapsedLayout.setAlpha(0.0f);
                        ((NativeScene) artworkMotionController.viewRequests).config.layoutMode = 0;
                        ((NativeScene) artworkMotionController.viewRequests).views.roundedCollapsedLayout.setVisibility(View.GONE);
                        transitionSession.hideEdgeViews(((IslandAnimationController) artworkMotionController.targets).computeNotchPosition());
                    }
                    // The transition runs whether showing or hiding; only the work around it
                    // differs.
                    transitionSession.motionLayout.transitionToEnd();
                    if (!z) {
                        ((NativeScene) artworkMotionController.viewRequests).shortcutOwner.getClass();
                        ((NativeScene) artworkMotionController.viewRequests).shortcutOwner.getClass();
                        IslandAnimationController islandAnimationController = (IslandAnimationController) artworkMotionController.targets;
                        // When hiding, a page area with zero width or height makes the island hide
                        // at once.
                        if (islandAnimationController.pageStates.getWidth() == 0 || islandAnimationController.pageStates.getHeight() == 0) {
                            islandAnimationController.hideIsland();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            // Expanded views are VISIBLE while showing and GONE otherwise, and then the layout is
            // reapplied.
            case 2:
                ((NativeScene) transitionSession.host.viewRequests).state.setExpandedVisibility(transitionSession.direction.systemEvent, transitionSession.showing ? View.VISIBLE : View.GONE);
                transitionSession.applyLayout();
                return;
            default:
                if (transitionSession.isCurrent() && transitionSession.isAttached()) {
                    ArtworkMotionController motionController = transitionSession.host;
                    EnumMap enumMap = (EnumMap) motionController.current;
                    Long defaultCurrent = 0L;
                    NotchLayoutType2 direction = transitionSession.direction;
                    // A missing entry counts as 0 in both maps.
                    long currentValue = ((Long) enumMap.getOrDefault(direction, defaultCurrent)).longValue();
                    Long defaultPending = 0L;
                    // The content hides only if the current count has not passed the pending one.
                    // For example, current 3 and pending 3 hides it, while current 4 and pending 3
                    // leaves it as is.
                    if (currentValue <= ((Long) ((EnumMap) motionController.pending).getOrDefault(direction, defaultPending)).longValue()) {
                        transitionSession.contentLayout.setVisibility(View.GONE);
                        // Alpha goes back to 1 so the next show starts fully opaque.
                        transitionSession.contentLayout.setAlpha(1.0f);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
