/*
 * Callable that reads the notification session's settings and builds a rendering value, chosen by
 * kind. Kind 0 returns the card background from NotchUtils.createCardBackground, using the border
 * and notch-style preferences. Any other kind returns ThemeColors with three text sizes, the
 * request's two ints as a NotchColor, and the silent-notification flag. request.first is used on
 * both paths.
 */
package app.notch;

import android.content.SharedPreferences;

import com.telrevia.cook.R;

import java.util.concurrent.Callable;

/**
 * Builds either the notch card background ({@code kind} 0) or the notification theme values.
 */
public final class NotchDataLoader implements Callable {

    public final int kind;
    public final NotificationController source;
    public final IntPair2 request;

    public NotchDataLoader(NotificationController source, IntPair2 request, int kind) {
        this.kind = kind;
        this.source = source;
        this.request = request;
    }

    @Override
    public final Object call() {
        switch (kind) {
            case 0: {
                NotificationAppearance settings = source.host.windowHelper;
                // requireSession is called before the preferences are read from the same
                // NotificationAppearance.
                settings.requireSession();
                SharedPreferences prefs = settings.prefs;
                boolean enabled = prefs.getBoolean("isBigNotchBorderEnabled", false);
                String color = prefs.getString("notchExpandedBorderColorKey", "#FFFF00FF");
                // getString is null-checked, so a null result also falls back to the default
                // border color.
                if (color == null) {
                    color = "#FFFF00FF";
                }
                int style = prefs.getInt("keyNotchStyle", 1);
                return NotchUtils.createCardBackground(
                        settings.service,
                        R.drawable.bg_black_notch_notification,
                        style,
                        request.first,
                        enabled,
                        color);
            }
            default: {
                NotificationSession host = source.host;
                // The variable width holds getTitleTextSize and becomes the first ThemeColors
                // argument; titleSize holds the sub text size and bodySize the button text size.
                int width = host.windowHelper.getTitleTextSize();
                NotificationAppearance settings = host.windowHelper;
                int titleSize = settings.getSubTextSize();
                int bodySize = settings.getButtonTextSize();
                // The silent flag is read from host.prefs.secondary, not from the windowHelper
                // preferences used by kind 0, and defaults to false.
                boolean muted = ((SharedPreferences) host.prefs.secondary).getBoolean("key_silent_notification", false);
                return new ThemeColors(width, titleSize, bodySize, new NotchColor(request.first, request.second), muted);
            }
        }
    }
}
