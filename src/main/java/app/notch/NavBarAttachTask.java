/*
 * Attaches a navigation bar to a controller kept per activity, or refreshes it, depending on mode.
 * Mode 0 walks the view chain, finds the hosting activity, reuses or creates the controller stored
 * for that activity in NavBarHelper's weak map and attaches the views; any other mode hands the
 * bar to NavBarHelper.refreshNavBar.
 */
package app.notch;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;

import cook.navigation.CookRootNavigationBar;

import java.util.WeakHashMap;

/** Attaches a visible navigation bar to the root navigation controller of its activity. */
public final class NavBarAttachTask implements Runnable {
    public NavBarAttachTask(CookRootNavigationBar navBar, int mode) {
        this.mode = mode;
        this.navBar = navBar;
    }

    public final int mode;

    public final CookRootNavigationBar navBar;

    @Override
    public final void run() {
        CookRootNavigationBar navBar = this.navBar;

        switch (this.mode) {
            case 0:
                // Only attach when the bar and all of its ancestors are visible.
                View view = navBar;
                // Any view in the chain that is INVISIBLE or GONE ends the task with nothing
                // attached; the walk stops at the first parent that is not a View.
                while (view != null) {
                    if (view.getVisibility() != View.VISIBLE) {
                        return;
                    }
                    ViewParent parent = view.getParent();
                    view = parent instanceof View ? (View) parent : null;
                }
                Activity activity = SiriSettings.findActivity(navBar.getContext());
                if (activity == null) {
                    Log.e(
                            "CookRootNavigation",
                            "Navigation has no Activity host: "
                                    .concat(navBar.getContext().getClass().getName()));
                    return;
                }
                WeakHashMap states = NavBarHelper.activityStates;
                RootNavigationController controller = (RootNavigationController)
                        states.get(activity);
                // An existing controller keeps its state and only takes the new bar, and because
                // the map is keyed by activity each activity has at most one controller in it.
                if (controller == null) {
                    controller = new RootNavigationController(activity, navBar);
                    states.put(activity, controller);
                } else {
                    controller.navBar = navBar;
                }
                controller.attachViews();
                return;
            default:
                NavBarHelper.refreshNavBar(navBar);
        }
    }
}
