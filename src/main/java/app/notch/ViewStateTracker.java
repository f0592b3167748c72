/*
 * Tracks which single view may post a deferred expand task, using a global version number as a
 * ticket. startTracking bumps version, drops every older ticket, animator and size override, and
 * gives the current view a ticket equal to version. stopTracking of that view, or a newer start,
 * invalidates the ticket. trackView records a listener tag for a tracked layout. onViewDetached
 * later consumes that record and, through postDeferred, posts a NotchExpandWaiter at most once per
 * ticket. The scroller entries that refreshView registers are unregistered, or used for page
 * scrolling, by the show, stop and detach paths. All state is static and shared by these methods.
 */
package app.notch;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

public abstract class ViewStateTracker {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // View -> 刷新票
    public static final WeakHashMap<Object, Long> tokenByView = new WeakHashMap<>();

    // 监听器 -> View及其刷新票
    public static final WeakHashMap<Object, TimedViewRef> pendingByTarget = new WeakHashMap<>();

    public static WeakReference<Object> currentTarget = new WeakReference<>(null);

    /**
     * Increments on every start and whenever the current view stops; any ticket that differs from
     * it is stale.
     */
    public static long version;

    /**
     * Set when postDeferred posts a waiter. Reset by startTracking, by stopping the current view,
     * and by the MotionLayout case in postDeferred.
     */
    public static boolean pending;

    public static ValueAnimator animator;

    public static ViewSizeOverride pendingTask;

    public static void startTracking(Object view) {
        // A null view is ignored and leaves all state unchanged.
        if (view == null) return;
        // 旧监听器全部失效, 再把唯一允许投发的刷新票绑定到当前View
        version++;
        pending = false;
        cancelPending();
        tokenByView.clear();
        // Clearing pendingByTarget drops every record made by trackView, so later detach callbacks
        // for earlier views do nothing.
        pendingByTarget.clear();
        currentTarget = new WeakReference<>(view);
        tokenByView.put(view, version);
    }

    public static void stopTracking(Object view) {
        if (view == null) return;
        // Entry cleanup runs only on the main thread and only when state exists; the ticket is
        // removed on any thread.
        if (NotchPageManager.state != null && NotchPageManager.isMainThread()) {
            ScrollerSession entry = NotchPageManager.state.entries.get(view);
            if (entry != null && entry.closed) {
                DynamicNotchScroller scroller = (DynamicNotchScroller) NotchPageManager.state.activityRef.get();
                NotchPageManager.unregisterEntry(entry.serial, view);
            }
        }
        tokenByView.remove(view);
        // Only stopping the current target bumps version; stopping another view just drops its
        // ticket.
        if (currentTarget.get() == view) {
            version++;
            pending = false;
            cancelPending();
            currentTarget.clear();
        }
    }

    public static void postDeferred(Object view) {
        if (view == null) return;
        // Removing the ticket makes each ticket usable at most once.
        Long ticket = tokenByView.remove(view);
        if (ticket == null) return;
        if (ticket != version) return;

        // 默认布局没有展开状态, 用返回的token进入下一个主线程任务。
        if (view instanceof MotionLayout) {
            pending = false;
            return;
        }
        pending = true;
        // Posted rather than run inline, so the waiter runs on a later pass of the main loop.
        mainHandler.post(new NotchExpandWaiter(ticket));
    }

    /**
     * Resolves an id name in the view's own package. Returns 0 for a null view, and
     * Resources.getIdentifier also returns 0 when the name is not found.
     */
    public static int getViewId(View view, String viewName) {
        if (view == null) return 0;
        return view.getResources()
                .getIdentifier(viewName, "id", view.getContext().getPackageName());
    }

    public static void refreshView(View anchor) {
        if (anchor != null) {
            Handler handler = NotchPageManager.mainHandler;
            // Any anchor other than the face unlock layout resets the focus state; a null anchor
            // skips this, and startTracking below ignores it.
            if (anchor.getId() != NotchPageManager.lookupViewId(anchor, "faceUnlockMotionLayout")) {
                NotchFocusController.resetFocusState();
            }
        }
        if (NotchPageManager.isNotchMotionLayout(anchor)) {
            DynamicNotchScroller target = NotchPageManager.getCurrentScroller();
            NotchState2 state = NotchPageManager.getOrCreateState(target);
            if (state != null) {
                // Iterates over a copy of the values, so the loop is unaffected by any change
                // unregisterEntry makes to state.entries.
                ArrayList<ScrollerSession> entries = new ArrayList<>(state.entries.values());
                for (ScrollerSession entry : entries) {
                    if (entry.closed) {
                        NotchPageManager.unregisterEntry(entry.serial, entry.tag);
                    }
                }
                // Registers the anchor under the current scroller and marks the matching entry
                // closed, which is the flag the show, stop and track paths check.
                long serial = NotchPageManager.registerEntry(target, anchor);
                ScrollerSession entry = NotchPageManager.findValidEntry(state, target, anchor, serial);
                if (entry != null) entry.closed = true;
            }
        }
        // Tracking starts last, after the entries are refreshed, and invalidates every older
        // ticket.
        startTracking(anchor);
    }

    public static void onViewShown(View view) {
        // Scrolling requires the notch layout to be visible in its end state, the service to be
        // connected, the device not busy, a closed entry for this view and no valid focus ticket.
        if (NotchPageManager.isNotchMotionLayout(view) && view.isShown()
                && ((MotionLayout) view).getCurrentState() == NotchPageManager.lookupViewId(view, "end")) {
            DynamicNotchScroller scroller = NotchPageManager.getCurrentScroller();
            NotchState2 state = NotchPageManager.getOrCreateState(scroller);
            if (state != null && state.serviceConnected && !NotchPageManager.isDeviceBusy()) {
                ScrollerSession entry = state.entries.get(view);
                if (entry != null && entry.closed && !NotchFocusController.isTicketValid(scroller)) {
                    NotchPageManager.tryScrollToPage(state, scroller);
                }
            }
        }
        // For the five named layouts, being shown in the end state starts tracking, and any other
        // state stops it.
        if (view instanceof MotionLayout && isMotionLayout(view)) {
            MotionLayout motionLayout = (MotionLayout) view;
            if (view.isShown() && motionLayout.getCurrentState() == getViewId(view, "end")) {
                startTracking(view);
            } else {
                stopTracking(view);
            }
        }
    }

    public static void onViewDetached(int startId, View view, Object tag) {
        // Only a transition whose start id is the start state clears the tag's listener entry, and
        // only if that entry still belongs to this view.
        if (view != null && startId == getViewId(view, "start")) {
            NotchState2 state = NotchPageManager.state;
            if (state != null) {
                ScrollerSession entry = (ScrollerSession) state.viewListeners.remove(tag);
                if (entry != null && entry.tag == view && state.entries.get(view) == entry) {
                    DynamicNotchScroller el = (DynamicNotchScroller) state.activityRef.get();
                    NotchPageManager.unregisterEntry(entry.serial, view);
                }
            }
        }

        TimedViewRef pendingView = pendingByTarget.remove(tag);
        if (pendingView == null) return;
        // A record whose view has since been replaced is ignored.
        if (pendingView.viewRef.get() != view) return;
        // 票据不一致说明新的刷新已经占用View, 旧任务不能清理它的新状态。
        if (pendingView.timestamp != version) return;
        // postDeferred still checks and consumes the view's own ticket.
        if (startId == getViewId(view, "start")) postDeferred(view);
    }

    public static void trackView(Object tag, View view) {
        NotchState2 state = NotchPageManager.state;
        if (state != null && tag != null) {
            ScrollerSession entry = state.entries.get(view);
            if (entry != null && entry.closed) {
                // Only closed entries, as set by refreshView, are remembered by tag.
                state.viewListeners.put(tag, entry);
            }
        }
        Long ticket = tokenByView.get(view);
        // A record is made only for a view that currently holds a ticket, which can only be the
        // most recently started view.
        if (tag != null && ticket != null && isMotionLayout(view)) {
            pendingByTarget.put(tag, new TimedViewRef(view, ticket));
        }
    }

    public static boolean isMotionLayout(View view) {
        if (view == null) return false;
        String[] viewIdArray = {"musicMotionLayout", "weatherMotionLayout", "expandMotionLayout", "singleNotifMotionLayout", "layoutNotifMotionLayout"};
        for (String viewId : viewIdArray) {
            if (view.getId() == getViewId(view, viewId)) return true;
        }
        return false;
    }

    public static void cancelPending() {
        ValueAnimator activeAnimator = animator;
        // Fields are nulled before cancel and restore run, so any callbacks those calls trigger
        // see nothing pending.
        animator = null;
        if (activeAnimator != null) activeAnimator.cancel();

        ViewSizeOverride task = pendingTask;
        pendingTask = null;
        if (task != null) task.restore();
    }
}
