package app.notch;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Build;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

/**
 * Static helpers that feed activity lifecycle events into a LifecycleRegistry.
 */
public abstract class LifecycleHelper {

    /**
     * Reports a {@link Lifecycle.Event} to the lifecycle of the given activity.
     *
     * @param activity activity where the lifecycle event occurs.
     * @param event    event to report.
     */
    public static void dispatchLifecycleEvent(Activity activity, Lifecycle.Event event) {
        Preconditions.checkParameterNonNull(event, "event");
        // A null event throws. An activity that is not a LifecycleOwner, or one with a null
        // registry, is ignored.
        if (activity instanceof LifecycleOwner) {
            Lifecycle lifecycle = ((LifecycleOwner) activity).getLifecycle();
            if (lifecycle instanceof LifecycleRegistry) {
                ((LifecycleRegistry) lifecycle).handleLifecycleEvent(event);
            }
        }
    }

    /**
     * Installs {@link ReportFragment} into the given activity.
     *
     * @param activity The activity into which the fragment will be installed
     */
    public static void installLifecycleDispatcher(Activity activity) {
        // The callbacks are added only on API 29 and newer. The report fragment below is added on
        // every version.
        if (Build.VERSION.SDK_INT >= 29) {
            // On API 29+, the lifecycle callbacks are registered directly on the activity
            ReportFragment.LifecycleCallbacks.Companion.getClass();
            activity.registerActivityLifecycleCallbacks(
                    new ReportFragment.LifecycleCallbacks());
        }
        FragmentManager manager = activity.getFragmentManager();
        // The tag lookup keeps a single report fragment per activity. executePendingTransactions
        // attaches it before returning, so a second call finds it.
        if (manager.findFragmentByTag("androidx.lifecycle.LifecycleDispatcher.report_fragment_tag") == null) {
            manager.beginTransaction()
                    .add(new ReportFragment(0), "androidx.lifecycle.LifecycleDispatcher.report_fragment_tag")
                    .commit();
            manager.executePendingTransactions();
        }
    }
}
