/*
 * Runnable that drives the quick island view through content refresh, resize and standby steps,
 * choosing the step by mode. Mode 1 starts a content load whose completion callback carries a new
 * mode 2 task. Mode 2 resizes the motion layout to fit the expanded content and then calls
 * transition(false). The default mode asks the state machine to prepare standby with a mode 0
 * task, which moves the motion layout to its end state and calls transition(true). Modes 0 and 2
 * throw unless the host slider is QUICK.
 */
package app.notch;

import android.content.res.Resources;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.telrevia.cook.R;

import java.util.Objects;

public final class ExpandTask implements Runnable {
    public final int mode;
    public final QuickViewController controller;
    public final IslandPresentation stateMachine;

    public ExpandTask(QuickViewController controller, IslandPresentation stateMachine, int mode) {
        this.mode = mode;
        this.controller = controller;
        this.stateMachine = stateMachine;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                QuickViewController viewController = this.controller;
                // The transition to end is requested only when the layout is not already in that
                // state.
                if (viewController.motionLayout.getCurrentState() != R.id.end) {
                    viewController.motionLayout.transitionToState(R.id.end);
                }
                IslandPresentation islandPresentation = this.stateMachine;
                if (islandPresentation.host.slider == Defaults.QUICK) {
                    islandPresentation.transition(true, null);
                    return;
                }
                throw new IllegalStateException("Standby requires actual geometry-return state publication");
            case 1:
                QuickViewController viewController2 = this.controller;
                QuickContentController quickContentController = viewController2.content;
                Objects.requireNonNull(quickContentController);
                IslandPresentation islandPresentation2 = this.stateMachine;
                // The callback carries a mode 2 task for the same controller and state machine, so
                // the resize step is tied to this load.
                Cancelable refreshRequest = quickContentController.loadContent(new TaskCompletionCallback(islandPresentation2, 6, new ExpandTask(viewController2, islandPresentation2, 2)));
                // If the state machine is still active, the load handle is kept in pendingCancels;
                // otherwise the load is cancelled at once.
                if (islandPresentation2.isActive()) {
                    islandPresentation2.pendingCancels.add(refreshRequest);
                } else {
                    refreshRequest.cancel();
                }
                return;
            case 2:
                QuickViewController viewController3 = this.controller;
                // A refresh is valid only while the island is enabled; otherwise the step throws.
                if (viewController3.owner.prefs.isIslandEnabled()) {
                    // The open time is recorded, the quick layout is reset to full alpha with its
                    // animations stopped, the motion is sent to start, and the expand layout is
                    // hidden before it is measured.
                    viewController3.openedAt = SystemClock.elapsedRealtime();
                    viewController3.host.visibilityOwner.setExpandedVisibility(LayoutType.QUICK, 0);
                    viewController3.motionLayout.setTransitionListener(null);
                    viewController3.quickLayout.animate().cancel();
                    viewController3.quickLayout.clearAnimation();
                    viewController3.quickLayout.setAlpha(1.0f);
                    viewController3.motionLayout.transitionToState(R.id.start);
                    viewController3.expandLayout.setVisibility(View.GONE);
                    Resources resources = viewController3.quickLayout.getResources();
                    int size = viewController3.computeHeight();
                    DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                    // Example: on a 1080x2400 screen, a quick layout 400 wide is not wider than
                    // 540, so the measuring width becomes min(1080, 2400) = 1080.
                    int Width = viewController3.quickLayout.getWidth() > (displayMetrics.widthPixels / 2) ? viewController3.quickLayout.getWidth() : Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
                    int expandSize = 0;
                    if (Width > 0) {
                        // expandLayout is measured at exactly that width with unbounded height,
                        // then its top margin and a fixed dimension are added. A zero width leaves
                        // expandSize at 0.
                        int contentMaxHeight = View.MeasureSpec.makeMeasureSpec(Width, View.MeasureSpec.EXACTLY);
                        int contentHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        viewController3.expandLayout.measure(contentMaxHeight, contentHeightSpec);
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewController3.expandLayout.getLayoutParams();
                        expandSize = viewController3.expandLayout.getMeasuredHeight() + params.topMargin + resources.getDimensionPixelSize(R.dimen._10sdp);
                    }
                    int extra = QuickViewController.findViewByName(viewController3.quickLayout, "viewexpandExtra", View.class).getLayoutParams().height;
                    int[] loc = new int[2];
                    viewController3.quickLayout.getLocationOnScreen(loc);
                    // Space left below the layout's top on screen, with a negative top counted as
                    // 0. Example: 2400 - 100 - 50 extra = 2250.
                    int maxTargetSize = displayMetrics.heightPixels - Math.max(0, loc[1]) - extra;
                    int targetTotalHeight = Math.max(size, expandSize);
                    // An over-tall target is capped to the space left but never below size.
                    // Example: size 300 and expandSize 2500 exceed 2250, so lastState becomes
                    // 2250.
                    viewController3.lastState = targetTotalHeight > maxTargetSize ? Math.max(size, maxTargetSize) : targetTotalHeight;
                    ViewGroup.LayoutParams lp = viewController3.motionLayout.getLayoutParams();
                    // lastSize is captured once from the first height seen, so the motion layout
                    // never ends up shorter than that height.
                    if (viewController3.lastSize < 0) {
                        viewController3.lastSize = lp.height;
                    }
                    // Example: lastSize 400 and lastState 2250 with extra 50 give max(400, 2300) =
                    // 2300.
                    int finalHeight = Math.max(viewController3.lastSize, viewController3.lastState + extra);
                    // Layout params are reassigned only when the height actually changes.
                    if (lp.height != finalHeight) {
                        lp.height = finalHeight;
                        viewController3.motionLayout.setLayoutParams(lp);
                    }
                    IslandPresentation islandPresentation3 = this.stateMachine;
                    if (islandPresentation3.host.slider == Defaults.QUICK) {
                        islandPresentation3.transition(false, null);
                        return;
                    }
                    throw new IllegalStateException("Standby requires actual geometry-return state publication");
                }
                throw new IllegalStateException("Quick b2.r master disabled during refresh");
            default:
                QuickViewController viewController4 = this.controller;
                IslandPresentation islandPresentation4 = this.stateMachine;
                islandPresentation4.prepareStandby(new ExpandTask(viewController4, islandPresentation4, 0));
                return;
        }
    }
}
