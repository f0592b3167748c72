/*
 * Captures a StatusBarNotification's notification, package name, channel id, title and text at
 * construction, so later code reads plain strings. The one-argument constructor always fills title
 * and text, using an empty string when an extra is absent. The two-argument constructor does the
 * same when direct is false; when direct is true it reads only String extras, which can leave
 * null. containsIgnoreCase is a case-insensitive substring test that accepts a null text.
 */
package app.notch;

import android.app.Notification;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import java.util.Objects;

public final class StatusNotification {
    public final Notification notification;
    public final String packageName;
    public final String channelId;
    public final StatusBarNotification statusBarNotification;
    public final String title;
    public final String text;

    public StatusNotification(StatusBarNotification statusBarNotification) {
        // Both the record and its notification must be non-null, or requireNonNull throws
        // NullPointerException.
        Objects.requireNonNull(statusBarNotification);
        this.statusBarNotification = statusBarNotification;
        Notification notification = statusBarNotification.getNotification();
        Objects.requireNonNull(notification);
        this.notification = notification;
        this.packageName = statusBarNotification.getPackageName();
        this.channelId = this.notification.getChannelId();
        this.title = extractTextFromBundle(this.notification.extras, "android.title");
        this.text = extractTextFromBundle(this.notification.extras, "android.text");
    }

    public StatusNotification(StatusBarNotification statusBarNotification, boolean direct) {
        Objects.requireNonNull(statusBarNotification);
        this.statusBarNotification = statusBarNotification;
        Notification notification = statusBarNotification.getNotification();
        Objects.requireNonNull(notification);
        this.notification = notification;
        this.packageName = statusBarNotification.getPackageName();
        this.channelId = this.notification.getChannelId();
        String titleText = null;
        android.os.Bundle bundle = this.notification.extras;
        if (direct) {
            // Direct mode skips the CharSequence fallback, so a title stored as a styled
            // CharSequence rather than a String yields null here.
            titleText = bundle == null ? null : bundle.getString("android.title");
        } else {
            titleText = extractText(bundle, "android.title");
        }
        this.title = titleText;
        String bodyText = null;
        android.os.Bundle bundle2 = this.notification.extras;
        if (direct) {
            bodyText = bundle2 == null ? null : bundle2.getString("android.text");
        } else {
            bodyText = extractText(bundle2, "android.text");
        }
        this.text = bodyText;
    }

    /**
     * Prefers a non-empty String value, then any CharSequence under the key, so an empty String
     * still falls through to getCharSequence. It returns an empty string rather than null when the
     * bundle or the value is missing.
     */
    public static String extractTextFromBundle(android.os.Bundle bundle, String key) {
        String value = bundle == null ? null : bundle.getString(key);
        if (value != null && !value.isEmpty()) {
            return value;
        }
        CharSequence cs = null;
        if (bundle != null) {
            cs = bundle.getCharSequence(key);
        }
        if (cs == null) {
            return "";
        }
        return cs.toString();
    }

    /**
     * Same lookup as extractTextFromBundle: String first, then CharSequence, then an empty string.
     */
    public static String extractText(android.os.Bundle bundle, String key) {
        String value = bundle == null ? null : bundle.getString(key);
        if (value != null && !value.isEmpty()) {
            return value;
        }
        CharSequence cs = null;
        if (bundle != null) {
            cs = bundle.getCharSequence(key);
        }
        if (cs == null) {
            return "";
        }
        return cs.toString();
    }

    /**
     * Slides term across raw and compares each window with regionMatches, ignoring case; with raw
     * "Download" and term "LOAD" the match is at index 4. A null raw gives false, an empty term
     * gives true for any non-null raw, and a null term throws.
     */
    public static boolean containsIgnoreCase(String raw, String term) {
        if (raw == null) {
            return false;
        }
        for (int i = 0; i + term.length() <= raw.length(); i++) {
            if (raw.regionMatches(true, i, term, 0, term.length())) {
                return true;
            }
        }
        return false;
    }
}
