/*
 * Static helpers that look up the RootNavigationController stored for an activity in
 * activityStates and forward navigation-bar work to it. Each does nothing, or reports tab 0, when
 * the activity has no stored controller.
 */
package app.notch;

import android.app.Activity;
import android.view.View;

import com.telrevia.cook.R;

import cook.navigation.CookRootNavigationBar;

import java.util.WeakHashMap;

/** Activity-scoped navigation helpers for the bottom navigation bar. */
public abstract class NavBarHelper {

    /**
     * Keys are held weakly, so an entry does not by itself keep a finished Activity alive; values
     * are cast to RootNavigationController.
     */
    public static final WeakHashMap activityStates = new WeakHashMap();

    public static void refreshNavBar(CookRootNavigationBar bar) {
        // The bar is always invalidated first; the blur update and slider invalidate run only when
        // a controller or slider is found.
        bar.invalidate();
        Activity activity = SiriSettings.findActivity(bar.getContext());
        RootNavigationController navigationController = activity == null
                ? null
                : (RootNavigationController) activityStates.get(activity);
        if (navigationController != null) navigationController.updateBlur();

        View slider = bar.findViewById(R.id.cookRootNavSlider);
        if (slider != null) slider.invalidate();
    }

    public static void selectTab(Activity activity, int position) {
        RootNavigationController navigationController =
                (RootNavigationController) activityStates.get(activity);
        if (navigationController != null) navigationController.selectTab(position, true);
    }

    public static int getSelectedTab(Activity activity) {
        RootNavigationController navigationController =
                (RootNavigationController) activityStates.get(activity);
        // 0 is returned both for an activity whose tab 0 is selected and for one with no stored
        // controller.
        return navigationController == null ? 0 : navigationController.selectedTab;
    }
}
