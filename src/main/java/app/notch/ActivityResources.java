/*
 * Keeps, per Activity, a list of closeable resources so they can be closed together when that
 * Activity is done. Entries are keyed by object identity. addResource and addDialog append to the
 * host's list, and releaseResources removes the whole list before closing each item, so a second
 * release for the same host finds nothing.
 */
package app.notch;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.IdentityHashMap;
import java.util.List;

public abstract class ActivityResources {
    public static final IdentityHashMap activityResources = new IdentityHashMap<>();

    public static void releaseResources(Activity host) {
        // Removing, rather than reading, drops the host's entry so its list is released once; a
        // host that was never registered yields null and nothing happens.
        List releasedResources = (List)activityResources.remove(host);
        if (releasedResources != null) {
            for (AutoCloseable resource : (List<AutoCloseable>) releasedResources) {
                try {
                    ResourceUtils.closeResource(resource);
                } catch (Exception e) {
                    Log.w("CookAccountUI", "UI resource close failed");
                }
            }
        }
    }

    public static void addResource(Activity host, AutoCloseable resource) {
        if (resource != null) {
            List resources =
                    (List)activityResources.computeIfAbsent(host, new ComparatorFactory(0));
            resources.add(resource);
        }
    }

    public static void addDialog(Activity host, Dialog dialog) {
        if (dialog != null) {
            // Only a weak reference is kept so the dialog itself is not retained by the registry.
            addResource(host, new AsyncResource(new WeakReference(dialog), 0));
        }
    }
}
