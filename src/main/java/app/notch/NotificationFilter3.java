/*
 * Decides whether to keep a notification as a running timer, using its channel, title, text and a
 * list of extra strings. Stopwatch, alarm or lap wording rejects it at once. Timer wording, a
 * timer-like channel, a clock-shaped title or "timer" in the raw title keeps it. One clock package
 * follows its own rule based on channel id and notification content.
 */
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
    /**
     * Matches two-digit fields as mm:ss or hh:mm:ss. matches() requires the whole title to fit the
     * pattern.
     */
    public static final Pattern TIME_PATTERN = Pattern.compile("\\d{2}:\\d{2}(:\\d{2})?");

    public static boolean shouldKeepNotification(StatusNotification statusNotification, StatusBarNotification statusBarNotification, List list) {
        String channelId = statusNotification.channelId;
        String packageName = statusNotification.packageName;
        String channel;
        // Strips a leading package name plus dot from the channel id. For package p, channel
        // p.timer becomes timer, while p-timer is kept whole. A null id becomes unknown_channel.
        if (channelId != null && channelId.startsWith(packageName)) {
            String prefix = ResourceUtils.concat2(packageName, ".");
            if (channelId.startsWith(prefix)) {
                channel = channelId.substring(prefix.length());
            } else {
                channel = channelId;
            }
        } else if (channelId == null) {
            channel = "unknown_channel";
        } else {
            channel = channelId;
        }
        boolean titleHasTimer = statusBarNotification != null && statusBarNotification.getNotification() != null && statusBarNotification.getNotification().extras != null
                ? StatusNotification.containsIgnoreCase(statusBarNotification.getNotification().extras.getString("android.title"), "timer") : false;
        String title = statusNotification.title;
        String text = statusNotification.text;
        boolean hasStopwatchLabel = AppHolder.containsAnyIgnoreCase(title, AppHolder.stopwatchLabels)
                || StatusNotification.containsIgnoreCase(title, "Alarm")
                || AppHolder.containsAnyIgnoreCase(text, AppHolder.stopwatchLabels)
                || StatusNotification.containsIgnoreCase(text, "Alarm")
                || AppHolder.containsAnyIgnoreCase(text, AppHolder.lapLabels);
        if (!hasStopwatchLabel) {
            // The list is read as strings. Any entry with stopwatch or lap wording also rejects
            // the notification.
            for (String next : (List<String>) list) {
                if (AppHolder.containsAnyIgnoreCase(next, AppHolder.stopwatchLabels) || AppHolder.containsAnyIgnoreCase(next, AppHolder.lapLabels)) {
                    hasStopwatchLabel = true;
                    break;
                }
            }
        }
        if (hasStopwatchLabel) {
            return false;
        }
        boolean hasTimerLabel = AppHolder.containsAnyIgnoreCase(title, AppHolder.timerLabels) || AppHolder.containsAnyIgnoreCase(text, AppHolder.timerLabels);
        if (!hasTimerLabel) {
            for (String next : (List<String>) list) {
                if (AppHolder.containsAnyIgnoreCase(next, AppHolder.timerLabels)) {
                    hasTimerLabel = true;
                    break;
                }
            }
        }
        // Besides timer labels, a notification counts as timer-like through one vendor clock
        // package's eventExpire channel, or through a channel that mentions timer or firing but
        // not stopwatch.
        boolean looksLikeTimer = hasTimerLabel
                || (packageName.equals("com.transsion.deskclock") && channel.equals("eventExpire"))
                || ((StatusNotification.containsIgnoreCase(channel, "timer") || StatusNotification.containsIgnoreCase(channel, "firing"))
                        && !StatusNotification.containsIgnoreCase(channel, "stopwatch"));
        boolean titleIsTime = title != null && TIME_PATTERN.matcher(title).matches();
        // Formats the current time as h:mm a in the default locale, so it only matches text
        // written in that same form.
        String format = new SimpleDateFormat("h:mm a", Locale.getDefault()).format(new Date());
        // A title showing the current clock time is not a running timer.
        boolean showsClockTime = StatusNotification.containsIgnoreCase(text, format) && titleIsTime && !title.equals("00:00");
        // For this clock package, only the two timer channel ids qualify. The notification also
        // needs actions, or failing that an android.template extra.
        if (packageName.equals("com.sec.android.app.clockpackage")) {
            boolean timerChannel = "notification_channel_timer".equals(channelId) || "notification_channel_firing_alarm_and_timer".equals(channelId);
            if (!timerChannel) {
                return false;
            }
            Notification notification = statusNotification.notification;
            if (notification.actions == null) {
                BaseBundle extras = notification.extras;
                if (extras == null || extras.getString("android.template") == null) {
                    return false;
                }
            }
        } else if ((!looksLikeTimer || showsClockTime) && (!titleIsTime || hasStopwatchLabel) && !titleHasTimer) {
            return false;
        }
        return true;
    }
}
