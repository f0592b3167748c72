package app.notch;

import android.os.Build;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

import cook.diagnostics.CookCrashReporter;

/**
 * Text and JSON helpers of the crash reports: clipping, redaction, breadcrumbs, the event
 * envelope, its fingerprint and the hashed install id.
 */
public final class CrashReportUtils {
    public static final int SCHEMA_VERSION = 3;
    /** The report store refuses files above this size. */
    public static final int MAX_REPORT_BYTES = 131072;
    public static final int MAX_DESCRIPTION_CHARS = 2048;
    public static final int MAX_STACK_CHARS = 32768;

    private CrashReportUtils() {
    }

    /**
     * NUL characters become spaces, the text is trimmed and cut to maxLength UTF-16 units. A null
     * value becomes "".
     */
    public static String sanitize(int maxLength, String value) {
        if (value == null) return "";
        String clean = value.replace('\0', ' ').trim();
        return clean.length() <= maxLength ? clean : clean.substring(0, maxLength);
    }

    /**
     * Like sanitize, and values that look like credentials (key=value pairs and JSON Web Tokens)
     * are replaced by [REDACTED]; cut again because redaction can lengthen the text.
     */
    public static String truncate(int maxLength, String value) {
        String safe = sanitize(maxLength, value);
        safe = safe.replaceAll("(?i)\\b(authorization|bearer|token|password|cookie|openid|unionid)\\s*[:= ]\\s*(?:bearer\\s+)?[^\\s,;]{6,}", "$1=[REDACTED]");
        safe = safe.replaceAll("\\beyJ[A-Za-z0-9_-]{8,}\\.[A-Za-z0-9_-]{8,}(?:\\.[A-Za-z0-9_-]{8,})?\\b", "[REDACTED]");
        return sanitize(maxLength, safe);
    }

    public static JSONObject breadcrumb(long timestamp, String category, String name) {
        JSONObject object = new JSONObject();
        put(object, "timestamp", timestamp);
        put(object, "category", sanitize(32, category));
        put(object, "name", sanitize(160, name));
        return object;
    }

    /**
     * A null value is stored as "" so the key is always present; values JSONObject rejects are
     * left out.
     */
    public static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value == null ? "" : value);
        } catch (Throwable ignored) {
        }
    }

    /**
     * The envelope of one report: id, kind and time, device and app, the hashed install id, the
     * last event with the breadcrumb trail, and the diagnostics built by the caller.
     */
    public static JSONObject buildEvent(String reportId, String kind, long occurredAt, AppInfo app,
            String installId, String lastEvent, JSONArray breadcrumbs, JSONObject diagnostics) {
        JSONObject report = new JSONObject();
        put(report, "schemaVersion", SCHEMA_VERSION);
        put(report, "reportId", reportId);
        put(report, "occurredAt", occurredAt);
        put(report, "kind", kind);
        put(report, "manufacturer", sanitize(80, Build.MANUFACTURER));
        put(report, "brand", sanitize(80, Build.BRAND));
        put(report, "model", sanitize(120, Build.MODEL));
        put(report, "androidRelease", sanitize(40, Build.VERSION.RELEASE));
        put(report, "romDisplay", sanitize(160, Build.DISPLAY));
        put(report, "sdkInt", app.sdkInt);
        put(report, "appVersionName", sanitize(80, app.versionName));
        put(report, "appVersionCode", app.versionCode);
        put(report, "installHash", installId);
        put(report, "lastEvent", truncate(160, lastEvent));
        put(report, "breadcrumbs", breadcrumbs == null ? new JSONArray() : breadcrumbs);
        put(report, "diagnostics", diagnostics);
        return report;
    }

    public static void putExitDetails(JSONObject report, int reason, int status, String description,
            String trace) {
        put(report, "processReason", reason);
        put(report, "processStatus", status);
        put(report, "description", truncate(MAX_DESCRIPTION_CHARS, description));
        String stack = sanitize(MAX_STACK_CHARS, trace);
        put(report, "stackTrace", stack);
        put(report, "stackSource", stack.isEmpty() ? "none" : "application_exit_trace");
    }

    /**
     * Shortens the stack trace, then drops the breadcrumbs, until the report fits the store, and
     * adds stackAvailable and the fingerprint (both derive from the stack trace).
     */
    public static void trimReport(JSONObject report) {
        String stack = report.optString("stackTrace", "");
        while (sizeOf(report) > MAX_REPORT_BYTES && stack.length() > 0) {
            stack = stack.substring(0, stack.length() / 2);
            put(report, "stackTrace", stack);
        }
        if (sizeOf(report) > MAX_REPORT_BYTES) {
            put(report, "breadcrumbs", new JSONArray());
        }
        put(report, "stackAvailable", !report.optString("stackTrace", "").trim().isEmpty());
        put(report, "fingerprint", fingerprint(report));
    }

    /**
     * Only a finished report (id and fingerprint set) that fits the store is saved.
     */
    public static boolean shouldSave(JSONObject report) {
        return !report.optString("reportId", "").isEmpty()
                && !report.optString("fingerprint", "").isEmpty()
                && sizeOf(report) <= MAX_REPORT_BYTES;
    }

    /** Only the SHA-256 of the install id leaves the device. */
    public static String toReportId(String installId) {
        return sha256Hex(installId == null ? "" : installId);
    }

    /**
     * Groups the same crash across builds: kind, exception type, exit reason and status, last
     * event, up to 8 normalised stack lines and the last 5 breadcrumb names; 24 hex characters.
     */
    public static String fingerprint(JSONObject report) {
        return CookCrashReporter.fingerprint(report);
    }

    private static int sizeOf(JSONObject report) {
        return report.toString().getBytes(StandardCharsets.UTF_8).length;
    }

    private static String sha256Hex(String value) {
        try {
            byte[] bytes = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte item : bytes) hex.append(String.format(Locale.US, "%02x", item & 0xff));
            return hex.toString();
        } catch (Throwable error) {
            return "0000000000000000000000000000000000000000000000000000000000000000";
        }
    }
}
