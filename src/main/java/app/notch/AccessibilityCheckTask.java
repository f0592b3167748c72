/*
 * Checks whether the accessibility service is enabled for a FeatureRoute and, if needed, sends the
 * user to settings, with all scheduling done on the route's Handler. Mode 0 is one polling step:
 * while the route's activity is alive, it reposts route.target every 500 ms. Once the service is
 * enabled and its native window owner has a window manager, it calls returnToFeature and removes
 * any pending posts. Any other mode restarts that polling and then launches settings. It tries a
 * vendor installed-service screen that points at this service's component first, then the generic
 * accessibility settings intents.
 */
package app.notch;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Mode 0 polls until the accessibility service is enabled and running; any other mode
 * opens the accessibility settings and starts that polling.
 */
public final class AccessibilityCheckTask implements Runnable {
    public final int mode;
    public final FeatureRoute route;

    public AccessibilityCheckTask(FeatureRoute route, int mode) {
        this.mode = mode;
        this.route = route;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 -> {
                FeatureRoute route = this.route;
                // Nothing is posted once the activity is gone, so the polling chain ends there
                // instead of running against a dead activity.
                if (route.isActivityAlive()) {
                    NativeWindowOwner service = MyAccesibilityService.activeNativeWindows();
                    boolean enabled = AppSupport.isAccessibilityEnabled((Activity) route.owner);
                    Handler handler = (Handler) route.host;
                    AccessibilityCheckTask target = (AccessibilityCheckTask) route.target;
                    // All three conditions are needed: the settings flag alone is not enough until
                    // the service instance exists and holds a window manager.
                    if (enabled && service != null && service.windowManager != null) {
                        route.returnToFeature();
                        // Removing the callbacks also drops any poll already queued for target, so
                        // no stray check runs after returning to the feature.
                        handler.removeCallbacks(target);
                    } else {
                        handler.postDelayed(target, 500L);
                    }
                }
            }
            default -> {
                FeatureRoute route = this.route;
                if (route.isActivityAlive()) {
                    Handler handler = (Handler) route.host;
                    AccessibilityCheckTask target = (AccessibilityCheckTask) route.target;
                    // Removing before posting leaves a single pending poll, so repeated calls
                    // restart the 500 ms wait instead of stacking several chains.
                    handler.removeCallbacks(target);
                    handler.postDelayed(target, 500L);

                    List<Intent> intents = new ArrayList<>();
                    Intent installedIntent = new Intent(
                            "com.samsung.accessibility.installed_service"
                    );
                    // The vendor intent is added only when some activity resolves it; otherwise
                    // only the generic settings intents are tried.
                    if (
                            installedIntent.resolveActivity(
                                    ((Activity) route.owner).getPackageManager()
                            ) != null
                    ) {
                        String className = MyAccesibilityService.class.getName();
                        String componentString = new ComponentName(
                                (Activity) route.owner,
                                className
                        ).flattenToString();
                        // The flattened component string is sent both as a direct extra and inside
                        // the fragment-args bundle under the same key, so a settings screen
                        // reading either form can find this service's entry.
                        Bundle arguments = new Bundle();
                        arguments.putString(
                                ":settings:fragment_args_key",
                                componentString
                        );
                        installedIntent.putExtra(
                                ":settings:fragment_args_key",
                                componentString
                        );
                        installedIntent.putExtra(
                                ":settings:show_fragment_args",
                                arguments
                        );
                        intents.add(installedIntent);
                    }
                    // The generic settings intents are appended after the optional vendor intent.
                    intents.addAll(CookUiHelper.accessibilitySettingsIntents(
                            (Activity) route.owner
                    ));

                    int launchResult = CookUiHelper.launchFirstSettingsIntent(
                            (Activity) route.owner,
                            intents,
                            -1
                    );
                    // A result of 3 is treated as no settings screen starting: it logs and skips
                    // the toast, but the poll posted above keeps running.
                    if (launchResult == 3) {
                        Log.e("CookMusicRoute", "Accessibility Settings could not start");
                        return;
                    }
                    Toast.makeText(
                            (Activity) route.owner,
                            R.string.installed_apps_dynamic_notch,
                            Toast.LENGTH_LONG
                    ).show();
                }
            }
        }
    }
}
