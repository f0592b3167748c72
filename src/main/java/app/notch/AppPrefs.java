/*
 * Reads notch preferences through CompatHelper.getTimePrefs and keeps a list of manually added
 * apps, stored as a string set of "package:::name" entries. addManualApp loads that list through
 * loadManualApps into an insertion-ordered map, changes it and writes the whole set back.
 * readTimerNotch and readDownloadNotch store their result in static volatile fields before
 * returning. Most readers swallow exceptions and fall back to a fixed value.
 */
package app.notch;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public abstract class AppPrefs {

    public static final CallMatcher manualApps = new CallMatcher(new LinkedHashSet());

    /**
     * Last result of readTimerNotch; null until it first runs.
     */
    public static volatile Boolean timerNotch;

    /**
     * Last result of readDownloadNotch; null until it first runs.
     */
    public static volatile Boolean downloadNotch;

    public static Boolean downloadNotchCache;

    public static volatile Boolean showWhenDndCache;

    /**
     * Cached "key_expand_silent_apps_notification" setting; null until first read.
     */
    public static volatile Boolean expandSilentApps;

    /**
     * Both arguments are trimmed, and an empty package or this app's own package is ignored. A new
     * package with a non-empty name is added. A known package is rewritten only when the name is
     * empty, and then to the empty name. Example: "com.a" already stored as "A" and called with "
     * " stores "". A new package with an empty name and a known package with a non-empty name both
     * return without writing. Exceptions are swallowed.
     */
    public static void addManualApp(Context context, String packageNameOrName, String appName) {
        try {
            String pkg = trim(packageNameOrName);
            String name = trim(appName);
            if (pkg.isEmpty() || (context != null && pkg.equals(context.getPackageName()))) {
                return;
            }
            // The return value is ignored. The write below goes through CompatHelper.timePrefs and
            // is skipped when that is null.
            CompatHelper.getTimePrefs(context);
            LinkedHashMap apps = loadManualApps(context);
            boolean hadPackage = apps.containsKey(pkg);
            if (hadPackage || name.isEmpty()) {
                if (!hadPackage || !name.isEmpty()) {
                    return;
                }
                apps.put(pkg, "");
            } else {
                apps.put(pkg, name);
            }
            // Serialises back to the form loadManualApps parses: package com.a with name A becomes
            // "com.a:::A".
            Set<String> out = new LinkedHashSet<>();
            for (Map.Entry e : (Set<Map.Entry>) apps.entrySet()) {
                out.add((String) e.getKey() + ":::" + ((String) e.getValue()));
            }
            SharedPreferences prefs = CompatHelper.timePrefs;
            if (prefs != null) {
                prefs.edit().putStringSet("key_manual_added_apps", out).apply();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The default is true when there are no preferences or the key is absent, but false when
     * reading throws.
     */
    public static boolean readTimerNotch(Context context) {
        boolean timerEnabled;
        try {
            SharedPreferences prefs = CompatHelper.getTimePrefs(context);
            timerEnabled = prefs == null || prefs.getBoolean("key_timer_notch", true);
        } catch (Exception ex) {
            timerEnabled = false;
        }
        timerNotch = timerEnabled;
        return timerEnabled;
    }

    /**
     * True only when the key is stored as true. No preferences or an exception give false, and
     * nothing is cached.
     */
    public static boolean isShowWhenDnd(Context context) {
        boolean show = false;
        try {
            SharedPreferences prefs = CompatHelper.getTimePrefs(context);
            show = prefs != null && prefs.getBoolean("key_show_when_dnd", false);
        } catch (Exception e) {
        }
        return show;
    }

    /**
     * Unlike readTimerNotch, an exception here also yields true.
     */
    public static boolean readDownloadNotch(Context context) {
        boolean downloadEnabled;
        try {
            SharedPreferences prefs = CompatHelper.getTimePrefs(context);
            downloadEnabled = prefs == null || prefs.getBoolean("key_download_notch", true);
        } catch (Exception ex) {
            downloadEnabled = true;
        }
        downloadNotch = downloadEnabled;
        return downloadEnabled;
    }

    /**
     * Splits each entry at its first ":::", so "com.a:::My:::App" gives key com.a and value
     * "My:::App". Entries without the separator are skipped, and a later entry with the same
     * package replaces an earlier one. A null entry makes requireNonNull throw, and the catch then
     * returns an empty map that drops entries already parsed.
     */
    public static LinkedHashMap loadManualApps(Context context) {
        try {
            SharedPreferences prefs = CompatHelper.getTimePrefs(context);
            Set stored = prefs == null
                    ? null
                    : prefs.getStringSet("key_manual_added_apps", Collections.emptySet());
            LinkedHashMap apps = new LinkedHashMap();
            if (stored == null) {
                return apps;
            }
            Iterator ex = stored.iterator();
            while (ex.hasNext()) {
                String entry = (String) ex.next();
                Objects.requireNonNull(entry, "manual app entry");
                int idx = entry.indexOf(":::");
                if (idx >= 0) {
                    String pkg = entry.substring(0, idx);
                    // Skips the three separator characters.
                    int start = idx + 3;
                    apps.put(pkg, entry.substring(start));
                }
            }
            return apps;
        } catch (Exception e) {
            return new LinkedHashMap();
        }
    }

    /**
     * True when some app already has its own island colour ("notch_custom_app_color_" plus the
     * package), so the per-app colour page stays reachable with the auto colour switch off.
     */
    public static boolean isAutoColorDefault(Context context) {
        if (context == null) {
            return false;
        }
        // Reads through CookLauncherUtils rather than CompatHelper and has no catch, so an
        // exception here reaches the caller. Every stored key is scanned until the first match.
        for (String key : CookLauncherUtils.getTimePreferences(context).getAll().keySet()) {
            if (key.startsWith("notch_custom_app_color_")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like String.trim, but it also strips Unicode space characters reported by
     * Character.isSpaceChar, such as a no-break space. Null becomes "", and an all-space string
     * becomes "".
     */
    public static String trim(String s) {
        if (s == null) {
            return "";
        }
        int start = 0;
        int end = s.length();
        while (start < end
                && (Character.isWhitespace(s.charAt(start)) || Character.isSpaceChar(s.charAt(start)))) {
            start++;
        }
        while (end > start
                && (Character.isWhitespace(s.charAt(end - 1)) || Character.isSpaceChar(s.charAt(end - 1)))) {
            end--;
        }
        return s.substring(start, end);
    }
}
