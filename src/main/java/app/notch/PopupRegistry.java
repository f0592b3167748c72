/*
 * Tracks popup requests keyed by their anchor view and decides when one can be shown over the
 * collapsed notch. findCandidates scans pending states for a given window root and keeps those
 * whose anchor sits in that root and passes canShow. finish marks a state done and posts its
 * follow-up to the main thread, and dismiss ends a request either through finish or by dropping it
 * outright. A state's isAttached flag keeps it from being finished or listed twice.
 */
package app.notch;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewParent;

import cook.display.CookOrientationRootLayout;

import java.util.ArrayList;
import java.util.WeakHashMap;

public abstract class PopupRegistry {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps each anchor View to its AnchorState; keys are held weakly, so an anchor that is garbage
     * collected drops out without an explicit remove.
     */
    public static final WeakHashMap pending = new WeakHashMap<>();

    /**
     * A null tag matches any state for the anchor; a non-null tag must be the very same object.
     */
    public static void dismiss(View anchor, Object tag, boolean animated) {
        AnchorState notifyRecorder = (AnchorState) pending.get(anchor);
        if (notifyRecorder != null && (tag == null || notifyRecorder.tag == tag)) {
            // Animated: an already finished state only loses its layout request, and an unfinished
            // one goes through finish without layout.
            if (animated) {
                if (notifyRecorder.isAttached) {
                    notifyRecorder.needsLayout = false;
                } else {
                    finish(notifyRecorder, false);
                }
            } else {
                // Immediate: the state is marked done first so a later finish skips it, then its
                // entry and pending runnable are removed, and no PendingViewTask is posted.
                notifyRecorder.isAttached = true;
                pending.remove(anchor);
                mainHandler.removeCallbacks(notifyRecorder.pendingRunnable);
            }
        }
    }

    public static ShowSuccessTask findCandidates(View rootView) {
        ArrayList candidates = new ArrayList<>();
        // Values are copied so the map may change, or lose weak entries, while the loop runs.
        ArrayList snapshot = new ArrayList<>(pending.values());
        int size = snapshot.size();
        int i = 0;
        while (i < size) {
            Object entry = snapshot.get(i);
            i++;
            AnchorState ro = (AnchorState) entry;
            if (!ro.isAttached) {
                View anchor = ro.anchorView;
                if (isHostedBy(rootView, anchor) && canShow(anchor)) {
                    NotchPageState ko = new NotchPageState(ro, rootView);
                    View pageRoot = ko.rootView;
                    // A candidate is kept only if its page root exists and its bounds inside that
                    // root could be computed.
                    if (pageRoot != null && CookUtils.computeViewBoundsInRoot(pageRoot, ko.bounds)) {
                        candidates.add(ko);
                    }
                }
            }
        }
        // Returns null rather than an empty task when nothing qualifies.
        if (candidates.isEmpty()) {
            return null;
        }
        return new ShowSuccessTask(candidates, 28);
    }

    public static boolean canShow(View anchor) {
        boolean result;
        if(!NotchState.shouldSuppress(anchor.getContext()) && !NotchViewRegistry.isOverlayVisible(anchor) && !IslandSuppressor.suppressed && !IslandOverlayController.overlayAttached && !IslandOverlayController.isOverlayActive()) {
            View notchView = NotchOrientation.findCollapsedView();
            // The collapsed notch view must be attached, shown and above 0.01 alpha for both
            // itself and its root. No layout may be pending on it, its root or the anchor, with no
            // SizeAnimator running and no active ViewHelperCache entry.
            if(notchView != null && notchView.isAttachedToWindow() && notchView.isShown() && notchView.getAlpha() > 0.01f && notchView.getRootView().getAlpha() > 0.01f && !notchView.isLayoutRequested() && !notchView.getRootView().isLayoutRequested() && !anchor.isLayoutRequested() && SizeAnimator.findFor(notchView) == null && !ViewHelperCache.isActive(notchView)) {
                result = true;
                return result;
            }
        }

        result = false;
        return result;
    }

    public static void finish(AnchorState notifyRecorderState, boolean needLayout) {
        // The map must still hold this exact state for its anchor and the state must not be done
        // yet, so stale states are ignored and each state finishes once.
        if(!notifyRecorderState.isAttached && pending.get(notifyRecorderState.anchorView) == notifyRecorderState) {
            notifyRecorderState.isAttached = true;
            notifyRecorderState.needsLayout = needLayout;
            // Any earlier scheduled runnable is dropped, and the follow-up runs on a later
            // main-loop turn.
            mainHandler.removeCallbacks(notifyRecorderState.pendingRunnable);
            mainHandler.post(new PendingViewTask(notifyRecorderState, 0));
        }
    }

    public static boolean isHostedBy(View rootView, View anchor) {
        final View notchView = NotchOrientation.findCollapsedView();
        // Only the window root that holds the collapsed notch view can host popups.
        if(notchView != null && notchView.getRootView() == rootView) {
            View v = anchor;
            while(v != null) {
                if(v == rootView) {
                    return true;
                }

                ViewParent parent = v.getParent();
                v = parent instanceof View ? ((View)parent) : null;
            }

            // The resident scroller is hosted by the active window owner's root layout
            if(anchor != Preconditions.getResidentScroller()) {
                return false;
            }
            // activeOwner may be null; containerView is then null and the comparison fails for any
            // non-null root.
            ResidentInputHandler activeOwner = Preconditions.activeOwner;
            CookOrientationRootLayout containerView = activeOwner == null ? null : ((NativeWindowOwner)activeOwner.target).views.emptySmallLayout;
            return rootView == containerView;
        }

        return false;
    }
}
