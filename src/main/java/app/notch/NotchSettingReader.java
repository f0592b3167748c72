/*
 * Reads one notch appearance setting from the controller's preferences, chosen by kind, and
 * returns it boxed as an Object.
 */
package app.notch;

import java.util.concurrent.Callable;

public final class NotchSettingReader implements Callable {
    public final int kind;
    public final NotchOverlayController settings;

    public NotchSettingReader(NotchOverlayController appearanceSession, int kind) {
        this.kind = kind;
        this.settings = appearanceSession;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        String string;
        // Kinds 0, 1 and any kind other than 2 or 3 return colour strings. Kind 2 returns an
        // Integer style that defaults to 1, and kind 3 a Boolean that defaults to false. A string
        // result falls back to its default if the stored value comes back null, so callers never
        // receive null.
        switch (this.kind) {
            case 0:
                string = this.settings.prefs.getString("NotchColor", "#000000");
                return string != null ? string : "#000000";
            case 1:
                string = this.settings.prefs.getString("NotchTextColor", "#FFFFFF");
                return string != null ? string : "#FFFFFF";
            case 2:
                return Integer.valueOf(this.settings.prefs.getInt("keyNotchStyle", 1));
            case 3:
                return Boolean.valueOf(this.settings.prefs.getBoolean("isBigNotchBorderEnabled", false));
            default:
                string = this.settings.prefs.getString("notchExpandedBorderColorKey", "#FFFF00FF");
                return string != null ? string : "#FFFF00FF";
        }
    }
}
