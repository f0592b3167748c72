/*
 * Groups several deferred actions behind one Supplier. The integer kind chosen at construction
 * decides which branch get() runs and how target and argument are cast. Kinds 0 and 1 start or
 * open work on a NativeScene, and kind 2 writes a notification preference. Kind 3 decides whether
 * a notch scroller may run a runnable now, and runs it if so; any other kind only answers whether
 * a page may act. A kind paired with a target or argument of the wrong type fails with
 * ClassCastException inside get().
 */
package app.notch;

import android.content.Context;
import android.content.SharedPreferences;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

import java.util.ArrayList;
import java.util.function.Supplier;

public final class ActionSupplier implements Supplier {
    public final int kind;
    public final Object target;
    public final Object argument;

    public ActionSupplier(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Fixes the kind at 2, so get() stores the negation of the boolean argument under the
     * silent-notification key.
     */
    public ActionSupplier(SingleNotifController target, Context context, Boolean argument) {
        this.kind = 2;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0: {
                NativeScene scene = (NativeScene) this.target;
                // The job is started with a ScheduledAction that refers back to the same job, and
                // get() returns the job itself rather than any result of it.
                ActionState job = new ActionState(scene, false, (ErrorDispatcher) this.argument);
                job.start(new ScheduledAction(scene, job, 2));
                return job;
            }
            case 1:
                return ((NativeScene) this.target).newSourceScope(new ErrorDispatcher((CallbackDispatcher) this.argument, 19));
            case 2:
                SingleNotifController singleNotifController = (SingleNotifController) this.target;
                singleNotifController.getClass();
                // The flag is stored inverted: an argument of true writes false to
                // key_silent_notification, and false writes true; a null argument throws when it
                // is unboxed.
                StringFormatter.putBoolean((SharedPreferences) singleNotifController.controller.host.prefs.secondary, "key_silent_notification", !((Boolean) this.argument).booleanValue());
                return null;
            case 3: {
                DynamicNotchScroller dynamicNotchScroller = (DynamicNotchScroller) this.target;
                dynamicNotchScroller.interactionHost.getClass();
                NotchState2 state = NotchPageManager.getOrCreateState(dynamicNotchScroller);
                // Each of these conditions returns false without running the runnable. The
                // runnable always runs with sleeping set, so a nested call made from inside it
                // also stops here.
                if (state == null || !state.serviceConnected || state.sleeping || NotchPageManager.hasPendingWork(state)) {
                    return false;
                }
                boolean canAct = NotchFocusController.canAct(dynamicNotchScroller);
                Runnable runnable = (Runnable) this.argument;
                if (!canAct) {
                    // A pending scroll target is handled first.
                    if (NotchPageManager.selectPageForState(state, dynamicNotchScroller) != null && !state.scrolling) {
                        // visible is raised only while tryScrollToPage runs, and the finally block
                        // restores it even if the scroll throws.
                        state.visible = true;
                        int result;
                        try {
                            result = NotchPageManager.tryScrollToPage(state, dynamicNotchScroller);
                        } finally {
                            state.visible = false;
                        }
                        // A non-negative result counts as success. The tracker and the pending
                        // target are cleared before the runnable runs, and true is returned even
                        // when there is no runnable.
                        if (result >= 0) {
                            state.tracker = null;
                            dynamicNotchScroller.pendingTargetPosition = -1;
                            if (runnable != null) {
                                state.sleeping = true;
                                try {
                                    runnable.run();
                                } finally {
                                    state.sleeping = false;
                                }
                            }
                            return true;
                        }
                    }
                    // The fallback applies only when nothing is pending, some event or scroll has
                    // already happened, and the current page is one of the visible pages.
                    if (dynamicNotchScroller.pendingTargetPosition == -1 && dynamicNotchScroller.pendingCallback == null) {
                        ArrayList list = NotchPageManager.getVisiblePages(dynamicNotchScroller);
                        if ((state.lastEventTime != 0L || state.scrolling) && list.contains(dynamicNotchScroller.getCurrentPageView())) {
                            // Acts only when none of the visible pages is a call page.
                            int size = list.size();
                            int i = 0;
                            while (i < size && !NotchPageManager.isCallPage((FlexibleRelativeLayout) list.get(i))) {
                                i++;
                            }
                            // i reaches size only when the scan found no call page; for example,
                            // three visible pages with no call page among them leave i at 3.
                            if (i >= size) {
                                dynamicNotchScroller.pendingTargetPosition = -1;
                                if (runnable != null) {
                                    state.sleeping = true;
                                    try {
                                        runnable.run();
                                    } finally {
                                        state.sleeping = false;
                                    }
                                }
                                return true;
                            }
                        }
                    }
                    return false;
                }
                if (dynamicNotchScroller.pendingTargetPosition != -1 || dynamicNotchScroller.pendingCallback != null) {
                    return false;
                }
                dynamicNotchScroller.pendingTargetPosition = -1;
                if (runnable != null) {
                    state.sleeping = true;
                    try {
                        runnable.run();
                    } finally {
                        state.sleeping = false;
                    }
                }
                return true;
            }
            default: {
                DynamicNotchScroller dynamicNotchScroller2 = (DynamicNotchScroller) this.target;
                dynamicNotchScroller2.interactionHost.getClass();
                NotchState2 state = NotchPageManager.getOrCreateState(dynamicNotchScroller2);
                FlexibleRelativeLayout flexibleRelativeLayout = (FlexibleRelativeLayout) this.argument;
                // Returns true only when the state exists, is connected and has feedback enabled,
                // touch exploration is off, no work is pending and the argument is not a call
                // page. In addition, the focus controller must allow acting, an animation must be
                // running, or some visible page must have id lastX while the argument page's id
                // differs from it.
                if (state == null || !state.serviceConnected || !state.feedbackEnabled || state.touchExplored || NotchPageManager.hasPendingWork(state) || NotchPageManager.isCallPage(flexibleRelativeLayout) || !(NotchFocusController.canAct(dynamicNotchScroller2) || state.animating || (NotchPageManager.findPageById(NotchPageManager.getVisiblePages(dynamicNotchScroller2), state.lastX) != null && NotchPageManager.getPageId(flexibleRelativeLayout) != state.lastX))) {
                    return false;
                }
                return true;
            }
        }
    }
}
