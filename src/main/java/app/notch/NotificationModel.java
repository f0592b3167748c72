package app.notch;

import java.util.List;

/**
 * What the island hider page shows, read once by IslandHider.buildState and bound by
 * IslandSettingsPanel; never changed once made.
 */
public final class NotificationModel {
    /** The system-notification hiding tool is on. */
    public final boolean masterEnabled;
    /** The notification listener is connected. */
    public final boolean notificationAccessGranted;
    /** The device has the native charge island, so its row is shown. */
    public final boolean chargeRowVisible;
    /** The native charge island is hidden automatically. */
    public final boolean autoHidden;
    /** The accessibility service that hides it is running. */
    public final boolean accessibilityConnected;
    /** Hidden apps are remembered. */
    public final boolean rememberEnabled;
    /** The system name shown on the charge row. */
    public final String chargeText;
    /** One NotificationRecord3 per notification channel. */
    public final List items;

    public NotificationModel(boolean masterEnabled, boolean notificationAccessGranted, boolean chargeRowVisible,
                             boolean autoHidden, boolean accessibilityConnected, boolean rememberEnabled,
                             String chargeText, List items) {
        this.masterEnabled = masterEnabled;
        this.notificationAccessGranted = notificationAccessGranted;
        this.chargeRowVisible = chargeRowVisible;
        this.autoHidden = autoHidden;
        this.accessibilityConnected = accessibilityConnected;
        this.rememberEnabled = rememberEnabled;
        this.chargeText = chargeText;
        this.items = items;
    }
}
