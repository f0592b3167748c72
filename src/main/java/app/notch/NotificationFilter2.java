/*
 * Decides whether a timer-like notification should be displayed. It uses per-app channel rules
 * when the package is listed, and generic stopwatch and timer keywords when it is not.
 */
package app.notch;

import java.util.Objects;
import java.util.regex.Pattern;

public abstract class NotificationFilter2 {

   /**
    * Any single digit counts. When a notification has no text, this lets a title such as "05:12"
    * still show.
    */
   public static final Pattern DIGITS = Pattern.compile("\\d");

    /**
     * The first mapping row matching the package wins. A null channel id throws.
     */
    public static boolean shouldDisplay(StatusNotification notification2) {
        boolean display;
        String[][] appMappings = CallLabels.notificationChannels;
        String[] matchedApp = null;
        for (int i = 0; i < appMappings.length; ++i) {
            // Row layout used below: index 0 is the package, index 1 a channel substring that
            // hides the notification, and index 2 a channel id that hides it when matched exactly,
            // ignoring case.
            if (appMappings[i][0].equals(notification2.packageName)) {
                matchedApp = appMappings[i];
                break;
            }
        }
        String s = Objects.requireNonNull(notification2.channelId);
        String title = notification2.title;
        if (matchedApp != null) {
            // A listed app shows only when its channel avoids both rules and the notification has
            // text or a digit in its title. A null text with the title "Alarm" is hidden.
            display = (!StatusNotification.containsIgnoreCase(s, matchedApp[1])) && (!s.equalsIgnoreCase(matchedApp[2])) &&
                (notification2.text != null || (title != null && DIGITS.matcher(title).find()));
        } else {
            // && binds tighter than ||, so "timer" hides a notification only when "firing" is
            // absent: "timer_running" is hidden and "timer_firing" is shown. A null title becomes
            // "null" before the label check.
            display = !(AppHolder.containsAnyIgnoreCase(String.valueOf(title), AppHolder.stopwatchLabels) || StatusNotification.containsIgnoreCase(s, "count_down") ||
                StatusNotification.containsIgnoreCase(s, "stopwatch") ||
                StatusNotification.containsIgnoreCase(s, "timer") && !StatusNotification.containsIgnoreCase(s, "firing"));
        }
        return display;
    }
}
