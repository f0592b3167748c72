/*
 * Runs the call check for one notification of a call session and posts the result through the
 * session's handler, tagged with the post time. It reads the call-detection preference, then
 * matches the notification's package against known call prefixes and the manually added apps. It
 * posts either a screening result or an error update, and call() returns null on every path.
 */
package app.notch;

import android.content.SharedPreferences;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import java.util.concurrent.Callable;

public final class NotificationCallable implements Callable {
    public final CallSession owner;
    public final long postTime;

    public NotificationCallable(CallSession callSession, long j) {
        this.owner = callSession;
        this.postTime = j;
    }

    @Override
    public final Object call() {
        long postTime = this.postTime;
        CallSession callSession = this.owner;
        // A session that is no longer live is cancelled, and nothing is posted.
        if (!callSession.isLive()) {
            callSession.cancel();
            return null;
        }
        boolean callDetection;
        try {
            // Detection needs API level P or later and the isCallEnabled preference, which
            // defaults to off. A failure while reading it is posted as an error update.
            callDetection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && ((SharedPreferences) callSession.host.host.prefs.primary).getBoolean("isCallEnabled", false);
        } catch (Throwable th) {
            callSession.postOnHandler(new CallErrorUpdate(callSession, postTime, th, 16));
            return null;
        }
        NotificationRecord5 request = callSession.request;
        try {
            boolean containsCallPackage = false;
            if (callDetection) {
                String packageName = ((StatusBarNotification) request.notification).getPackageName();
                CallMatcher manualApps = AppPrefs.manualApps;
                String[] prefixes = DeviceInfo2.callPackagePrefixes;
                // Known call package prefixes first, then the manually added apps.
                for (int i = 0; i < 13; i++) {
                    // A prefix matches exactly or when followed by a dot: a.b matches a.b and
                    // a.b.c but not a.bc. The loop reads exactly 13 entries, so the array must
                    // hold at least that many.
                    if (packageName != null && (packageName.equals(prefixes[i]) || packageName.startsWith(prefixes[i] + "."))) {
                        containsCallPackage = true;
                        break;
                    }
                }
                if (!containsCallPackage) {
                    for (Object app : manualApps.packages) {
                        String s = (String) app;
                        // Manual entries compare case-insensitively, and a null entry matches only
                        // a null package name.
                        if (s == null ? packageName == null : s.equalsIgnoreCase(packageName)) {
                            containsCallPackage = true;
                            break;
                        }
                    }
                }
            }
            boolean isCall = callDetection && DeviceInfo2.isCallNotification(request, AppPrefs.manualApps);
            callSession.postOnHandler(new CallScreeningRunnable(callSession, postTime, isCall, containsCallPackage));
            return null;
        } catch (Throwable th) {
            callSession.postOnHandler(new CallErrorUpdate(callSession, postTime, th, 16));
            return null;
        }
    }
}
