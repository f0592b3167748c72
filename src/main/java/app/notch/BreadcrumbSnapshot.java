/*
 * Rebuilds the crash context of an earlier run from SharedPreferences into an immutable value: run
 * start time, last event, last activity, recent breadcrumbs and the rapid-launch count. Text is
 * cut to fixed lengths through CrashReportUtils. Malformed stored breadcrumbs never make the read
 * fail.
 */
package app.notch;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BreadcrumbSnapshot {
        public final long runStartedAt;
        public final String lastEvent;
        public final String lastActivity;
        public final JSONArray breadcrumbs;
        public final int rapidLaunchCount;

        public BreadcrumbSnapshot(long runStartedAt, String lastEvent, String lastActivity,
                         JSONArray breadcrumbs, int rapidLaunchCount) {
            this.runStartedAt = runStartedAt;
            this.lastEvent = lastEvent;
            this.lastActivity = lastActivity;
            this.breadcrumbs = breadcrumbs;
            this.rapidLaunchCount = rapidLaunchCount;
        }

        public static BreadcrumbSnapshot fromPreferences(SharedPreferences preferences) {
            JSONArray safeBreadcrumbs = new JSONArray();
            // A parse failure keeps the entries copied before it, and the scalar fields below are
            // still read.
            try {
                JSONArray source = new JSONArray(preferences.getString("breadcrumbs", "[]"));
                // Copies only the newest 20 entries, in order; with 35 stored, indices 15 through
                // 34 are kept.
                for (int index = Math.max(0, source.length() - 20); index < source.length(); index++) {
                    JSONObject object = source.optJSONObject(index);
                    String summary = object == null ? "" :
                            CrashReportUtils.truncate(160, object.optString("name", ""));
                    // Non-object entries, and entries whose name is missing or empty, are dropped
                    // rather than stored blank.
                    if (!summary.isEmpty()) {
                        safeBreadcrumbs.put(CrashReportUtils.breadcrumb(
                                object.optLong("timestamp", 0L),
                                object.optString("category", "app"),
                                summary));
                    }
                }
            } catch (Throwable ignored) {
            }
            // A negative stored launch count is clamped to 0.
            return new BreadcrumbSnapshot(
                    preferences.getLong("run_started_at", 0L),
                    CrashReportUtils.truncate(160, preferences.getString("last_event", "UNKNOWN_PREVIOUS_EVENT")),
                    CrashReportUtils.sanitize(180, preferences.getString("last_activity", "")),
                    safeBreadcrumbs,
                    Math.max(0, preferences.getInt("rapid_launch_count", 0)));
        }
    }
