package app.notch;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.zentenix.notchscreenview.service.FloatingNotifService;

/** Enables or disables the app's notification listener component (FloatingNotifService). */
public final class ListenerSwitch {
    public void setEnabled(Context context, boolean enabled) {
        ComponentName component = new ComponentName(context, FloatingNotifService.class);
        int wanted = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        PackageManager packageManager = context.getPackageManager();
        if (packageManager.getComponentEnabledSetting(component) != wanted) {
            packageManager.setComponentEnabledSetting(component, wanted, PackageManager.DONT_KILL_APP);
        }
    }
}
