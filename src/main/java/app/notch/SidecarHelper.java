/*
 * Reaches the window sidecar library through SidecarProvider: getSidecar looks up its
 * implementation with the application context, and getSidecarVersion parses its API version
 * string.
 */
package app.notch;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.window.sidecar.SidecarInterface;
import androidx.window.sidecar.SidecarProvider;

public abstract class SidecarHelper {
    public static SidecarInterface getSidecar(Activity activity) {
        Preconditions.checkParameterNonNull(activity, "context");
        Context context = activity.getApplicationContext();
        return SidecarProvider.getSidecarImpl(context);
    }

    public static SemanticVersion getSidecarVersion() {
        // A missing sidecar library shows up as NoClassDefFoundError or
        // UnsupportedOperationException; both yield null, as does an empty version.
        try {
            String apiVersion = SidecarProvider.getApiVersion();
            if (!TextUtils.isEmpty(apiVersion)) {
                return CompatHelper.parseVersion(apiVersion);
            }
        } catch (NoClassDefFoundError | UnsupportedOperationException ex) {
            return null;
        }
        return null;
    }
}
