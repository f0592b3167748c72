/*
 * Requests a set of Android runtime permissions through an Activity Result launcher registered
 * once per instance, and reports a single int code to an IndexListener2. request settles at once
 * where it can: if every permission is already granted, it writes 0 for each one into the store's
 * preferences and reports 1. If the store reports repeated denial for the set, it reports 3.
 * Otherwise it launches the PermissionRequestContract, and the result comes back through the
 * ActionRef bound to this helper. A non-null callback marks a request in flight, and further
 * requests are ignored until deliverResult clears it. close unregisters the launcher and drops
 * every activity reference.
 */
package app.notch;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistryOwner;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.UUID;

public final class CookPagePermissions2 implements AutoCloseable {
    public final CookPagePermissions store;
    public ActivityResultLauncher launcher;
    public Activity activity;
    public String[] requestedPermissions;
    public IndexListener2 callback;
    public ToggleListener2 resultHolder;

    public CookPagePermissions2(Activity activity) {
        this.activity = activity;
        CookPagePermissions preferences = new CookPagePermissions();
        preferences.activity = activity;
        this.store = preferences;
        // The random suffix keeps each instance's registry key distinct, so several helpers on one
        // activity never collide. The activity must implement ActivityResultRegistryOwner or this cast throws.
        launcher = ((ActivityResultRegistryOwner) activity).getActivityResultRegistry().register(
                "cook.page.permissions." + UUID.randomUUID(),
                new PermissionRequestContract(0),
                new ActionRef(this, 20));
    }

    /**
     * A null array gives false, while an empty array gives true because no permission is checked.
     */
    public static boolean hasAllPermissions(Activity activity, String[] permissions) {
        if (permissions == null) {
            return false;
        }

        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Both fields are cleared before the listener runs, so the listener may start a new request
     * from inside onIndexChanged.
     */
    public void deliverResult(int result) {
        IndexListener2 listener = callback;
        callback = null;
        requestedPermissions = null;

        if (listener != null) {
            listener.onIndexChanged(result);
        }
    }

    @Override
    public void close() {
        if (launcher != null) {
            launcher.unregister();
        }

        launcher = null;
        resultHolder = null;
        callback = null;
        requestedPermissions = null;
        store.activity = null;
        activity = null;
    }

    public void request(String[] permissions, IndexListener2 callback) {
        // After close, or while a request or result is pending, the call returns without ever
        // invoking the callback.
        if (activity == null || resultHolder != null || this.callback != null) {
            return;
        }

        // clone makes later changes to the caller's array leave the pending request untouched. A
        // null array throws NullPointerException here.
        requestedPermissions = permissions.clone();
        this.callback = callback;

        if (hasAllPermissions(activity, requestedPermissions)) {
            // Reset the stored value of every permission that is already granted.
            SharedPreferences preferences = store.getPermissionPrefs();
            if (preferences != null) {
                for (String permission : requestedPermissions) {
                    preferences.edit().putInt(permission, 0).apply();
                }
            }
            deliverResult(1);
            return;
        }

        // No system dialog is shown in this case, and the caller gets the same code 3 as for a
        // failed launch.
        if (store.hasRepeatedDenial(requestedPermissions)) {
            deliverResult(3);
            return;
        }

        try {
            launcher.launch(requestedPermissions);
        } catch (RuntimeException error) {
            Log.e("CookPagePermissions", "runtime permission launch failed", error);
            deliverResult(3);
        }
    }
}
