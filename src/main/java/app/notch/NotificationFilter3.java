package app.notch;

import android.app.Notification;
import android.os.BaseBundle;
import android.service.notification.StatusBarNotification;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public abstract class NotificationFilter3 {
    public static final Pattern TIME_PATTERN = Pattern.compile("\\d{2}:\\d{2}(:\\d{2})?");

    /**
     * Returns true to keep the notification. Any stopwatch, alarm or lap label in the title, text
     * or extra lines drops it first.
     */
    public static boolean shouldKeepNotification(StatusNotification statusNotification, StatusBarNotification statusBarNotification, List list) {
        String str = statusNotification.channelId;
        String str2 = statusNotification.packageName;
        String str3;
        // Strips a "package." prefix from the channel id, so package "com.x" with channel
        // "com.x.timer" gives "timer". A null channel becomes "unknown_channel".
        if (str != null && str.startsWith(str2)) {
            String concat2 = ResourceUtils.concat2(str2, ".");
            if (str.startsWith(concat2)) {
                str3 = str.substring(concat2.length());
            } else {
                str3 = str;
            }
        } else if (str == null) {
            str3 = "unknown_channel";
        } else {
            str3 = str;
        }
        // True when the raw notification title contains "timer". Outside the dedicated clock
        // package branch, this alone keeps the notification.
        boolean containsIgnoreCase = statusBarNotification != null && statusBarNotification.getNotification() != null && statusBarNotification.getNotification().extras != null
                ? StatusNotification.containsIgnoreCase(statusBarNotification.getNotification().extras.getString("android.title"), "timer") : false;
        String title = statusNotification.title;
        String text = statusNotification.text;
        boolean z2 = AppHolder.containsAnyIgnoreCase(title, AppHolder.stopwatchLabels)
                || StatusNotification.containsIgnoreCase(title, "Alarm")
                || AppHolder.containsAnyIgnoreCase(text, AppHolder.stopwatchLabels)
                || StatusNotification.containsIgnoreCase(text, "Alarm")
                || AppHolder.containsAnyIgnoreCase(text, AppHolder.lapLabels);
        if (!z2) {
            for (String next : (List<String>) list) {
                if (AppHolder.containsAnyIgnoreCase(next, AppHolder.stopwatchLabels) || AppHolder.containsAnyIgnoreCase(next, AppHolder.lapLabels)) {
                    z2 = true;
                    break;
                }
            }
        }
        if (z2) {
            return false;
        }
        boolean z3 = AppHolder.containsAnyIgnoreCase(title, AppHolder.timerLabels) || AppHolder.containsAnyIgnoreCase(text, AppHolder.timerLabels);
        if (!z3) {
            for (String next : (List<String>) list) {
                if (AppHolder.containsAnyIgnoreCase(next, AppHolder.timerLabels)) {
                    z3 = true;
                    break;
                }
            }
        }
        boolean z4 = z3
                || (str2.equals("com.transsion.deskclock") && str3.equals("eventExpire"))
                || ((StatusNotification.containsIgnoreCase(str3, "timer") || StatusNotification.containsIgnoreCase(str3, "firing"))
                        && !StatusNotification.containsIgnoreCase(str3, "stopwatch"));
        // Title is exactly two digits, a colon and two digits, optionally followed by seconds.
        boolean z5 = title != null && TIME_PATTERN.matcher(title).matches();
        // Depends on the default locale and the current minute, for example "3:07 PM".
        String format = new SimpleDateFormat("h:mm a", Locale.getDefault()).format(new Date());
        // A title showing the current clock time is not a running timer.
        boolean z6 = StatusNotification.containsIgnoreCase(text, format) && z5 && !title.equals("00:00");
        // For this package, only two channel ids qualify, and the notification also needs actions
        // or a template extra. Timer signals are not checked here.
        if (str2.equals("com.sec.android.app.clockpackage")) {
            boolean z8 = "notification_channel_timer".equals(str) || "notification_channel_firing_alarm_and_timer".equals(str);
            if (!z8) {
                return false;
            }
            Notification notification = statusNotification.notification;
            if (notification.actions == null) {
                BaseBundle extras = notification.extras;
                if (extras == null || extras.getString("android.template") == null) {
                    return false;
                }
            }
        } else if ((!z4 || z6) && (!z5 || z2) && !containsIgnoreCase) {
            return false;
        }
        return true;
    }
}
