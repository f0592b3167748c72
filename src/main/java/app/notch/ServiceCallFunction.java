/*
 * Turns a string resource id into its localized string, using the session's current accessibility
 * service and no format arguments. It calls the main-thread check before the lookup.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;

import java.util.function.IntFunction;

public final class ServiceCallFunction implements IntFunction {
    public final NotificationSession owner;

    public ServiceCallFunction(NotificationSession owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(int resId) {
        NotificationSession.requireMainThread();
        AccessibilityService service = owner.currentService();
        return NotificationPlatform.getLocalizedString(service, resId, new Object[0]);
    }
}
