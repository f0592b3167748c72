/*
 * Asks a release endpoint for the latest build and shows one update dialog, built from a named
 * layout, when the server's versionCode is higher than the installed one. autoCheck runs at most
 * once a day, tracked by a stored timestamp, with only one automatic request in flight, and it
 * fails silently. manualCheck fetches on every call, bypasses caches and reports either an
 * up-to-date result or a failure. Both parse on a background thread and post showUpdateDialog to
 * the UI thread. The static visibleDialog and visibleVersionCode keep a single dialog on screen,
 * and tapping later stores a per-version ignore that silences automatic prompts for a day.
 */
package cook.ios27;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CookUpdateChecker {
    private static final String ENDPOINT = "https://app.example/api/v1/releases/latest";
    private static final String DOWNLOAD_SITE = "https://app.example/";
    private static final String PREFS = "cook_release_checker";
    private static final String KEY_LAST_AUTO_AT = "last_auto_check_at";
    private static final String KEY_IGNORED_CODE = "ignored_version_code";
    private static final String KEY_IGNORED_AT = "ignored_version_at";
    private static final long ONE_DAY_MS = 24L * 60L * 60L * 1000L;
    /**
     * Claimed with compareAndSet before the thread starts and cleared in its finally, so autoCheck
     * calls made while a request is in flight return early.
     */
    private static final AtomicBoolean AUTO_RUNNING = new AtomicBoolean(false);
    private static final int TIMEOUT_MS = 8000;
    /**
     * Each manualCheck takes the next value, and a result whose generation is no longer current is
     * dropped. After several quick taps, only the last one reports.
     */
    private static final AtomicLong MANUAL_GENERATION = new AtomicLong();

    /**
     * Read and written only in showUpdateDialog and its dismiss listener, both of which run on the
     * UI thread.
     */
    private static Dialog visibleDialog;
    private static long visibleVersionCode;

    private CookUpdateChecker() {}

    public static void autoCheck(final Activity activity) {
        if (!usable(activity)) return;
        final SharedPreferences preferences = prefs(activity);
        final long now = System.currentTimeMillis();
        final long lastAuto = preferences.getLong(KEY_LAST_AUTO_AT, 0L);
        // A stored 0 means never checked. Otherwise the check is skipped when less than a day has
        // passed, or when the clock reads earlier than the stored time. For example, a check at
        // 10:00 blocks any auto check until 10:00 the next day.
        if (lastAuto > 0L && (now < lastAuto || now - lastAuto < ONE_DAY_MS)) return;
        if (!AUTO_RUNNING.compareAndSet(false, true)) return;
        // The timestamp is saved before the request, so a failed request still uses up that day's
        // automatic check.
        preferences.edit().putLong(KEY_LAST_AUTO_AT, now).apply();
        new Thread(new Runnable() {
            public void run() {
                try {
                    final Release release = fetchRelease(false);
                    final long localCode = localVersionCode(activity);
                    // An equal or older server version, or one postponed within the last day, ends
                    // quietly. Exceptions are swallowed as well, so automatic checks never show
                    // errors.
                    if (release.versionCode <= localCode || isIgnoredForAuto(activity, release.versionCode)) return;
                    activity.runOnUiThread(new Runnable() {
                        public void run() { showUpdateDialog(activity, release, false); }
                    });
                } catch (Exception ignored) {
                } finally {
                    AUTO_RUNNING.set(false);
                }
            }
        }, "cook-release-auto").start();
    }

    public static void manualCheck(final Activity activity) {
        if (!usable(activity)) return;
        final long generation = MANUAL_GENERATION.incrementAndGet();
        Toast.makeText(activity, "正在检查更新", Toast.LENGTH_SHORT).show();
        new Thread(new Runnable() {
            public void run() {
                try {
                    final Release release = fetchRelease(true);
                    final long localCode = localVersionCode(activity);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Checked again on the UI thread, because the activity may have
                            // finished or a newer manual check may have replaced this one.
                            if (!usable(activity) || generation != MANUAL_GENERATION.get()) return;
                            if (release.versionCode > localCode) {
                                // force is true here, so an open dialog is replaced even for the
                                // same version, and the ignore record is not consulted.
                                showUpdateDialog(activity, release, true);
                            } else {
                                Toast.makeText(activity, "已是最新版", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (Exception ignored) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (!usable(activity) || generation != MANUAL_GENERATION.get()) return;
                            Toast.makeText(activity, "检查更新失败，请稍后重试", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }, "cook-release-manual").start();
    }

    private static Release fetchRelease(boolean manual) throws Exception {
        HttpURLConnection connection = null;
        InputStream stream = null;
        try {
            String url = ENDPOINT;
            if (manual) {
                // The changing query value and the no-cache headers make each manual request
                // distinct, so a stored response is not reused.
                url += "?manualRefresh=" + System.currentTimeMillis();
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "application/json");
            if (manual) {
                connection.setRequestProperty("Cache-Control", "no-cache, no-store");
                connection.setRequestProperty("Pragma", "no-cache");
            }
            connection.setUseCaches(false);
            int code = connection.getResponseCode();
            stream = code >= 200 && code < 300 ? connection.getInputStream() : connection.getErrorStream();
            String body = readAll(stream);
            if (code < 200 || code >= 300 || body.isEmpty()) {
                throw new Exception("release http " + code);
            }
            JSONObject root = new JSONObject(body);
            if (!root.optBoolean("ok", false)) {
                throw new Exception("release response invalid");
            }
            // versionCode must be non-negative and versionName non-blank. The other fields default
            // to empty strings, and forceUpdate defaults to false.
            long versionCode = root.optLong("versionCode", -1L);
            String versionName = root.optString("versionName", "").trim();
            if (versionCode < 0L || versionName.isEmpty()) {
                throw new Exception("release fields missing");
            }
            return new Release(
                    versionCode,
                    versionName,
                    root.optString("publishedAt", "").trim(),
                    root.optString("summary", "").trim(),
                    notesText(root.optJSONArray("notes")),
                    root.optBoolean("forceUpdate", false)
            );
        } finally {
            if (stream != null) {
                try { stream.close(); } catch (Exception ignored) {}
            }
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Blank entries are dropped and each remaining one becomes a bulleted line, so ["Fix", "",
     * "New"] gives two lines joined by a newline. A missing or empty array gives "".
     */
    private static String notesText(JSONArray notes) {
        if (notes == null || notes.length() == 0) return "";
        StringBuilder output = new StringBuilder();
        for (int i = 0; i < notes.length(); i++) {
            String item = notes.optString(i, "").trim();
            if (item.isEmpty()) continue;
            if (output.length() > 0) output.append('\n');
            output.append("• ").append(item);
        }
        return output.toString();
    }

    private static long localVersionCode(Context context) throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return info.versionCode;
    }

    /**
     * True only when the stored ignored code equals this version and the ignore was saved less
     * than a day ago; a clock earlier than the saved time also counts as recent. A release newer
     * than the ignored one is still shown.
     */
    private static boolean isIgnoredForAuto(Context context, long versionCode) {
        SharedPreferences preferences = prefs(context);
        if (preferences.getLong(KEY_IGNORED_CODE, -1L) != versionCode) return false;
        long ignoredAt = preferences.getLong(KEY_IGNORED_AT, 0L);
        long now = System.currentTimeMillis();
        return ignoredAt > 0L && (now < ignoredAt || now - ignoredAt < ONE_DAY_MS);
    }

    private static void showUpdateDialog(final Activity activity, final Release release, boolean force) {
        if (!usable(activity)) return;
        // An automatic check for the version already shown leaves the dialog alone. Otherwise the
        // old dialog is dismissed, and its listener clears the shared fields before they are set
        // again below.
        if (visibleDialog != null && visibleDialog.isShowing()) {
            if (!force && visibleVersionCode == release.versionCode) return;
            visibleDialog.dismiss();
        }

        int layoutId = resourceId(activity, "dialog_cook_update", "layout");
        if (layoutId == 0) return;
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        // A forced update cannot be cancelled with back or an outside touch, and the later button
        // is hidden below.
        dialog.setCancelable(!release.forceUpdate);
        dialog.setCanceledOnTouchOutside(!release.forceUpdate);

        setText(dialog, activity, "cookUpdateTitle", release.forceUpdate ? "需要更新" : "发现新版本");
        setText(dialog, activity, "cookUpdateVersion", "最新版本  V" + release.versionName);
        setText(dialog, activity, "cookUpdateDate", release.publishedAt.isEmpty()
                ? "发布日期  以服务器发布为准"
                : "发布日期  " + release.publishedAt);
        setText(dialog, activity, "cookUpdateSummary", release.summary.isEmpty() ? "本次版本更新" : release.summary);
        setText(dialog, activity, "cookUpdateNotes", release.notes.isEmpty() ? "更新内容以服务器发布为准" : release.notes);

        View download = dialog.findViewById(resourceId(activity, "cookUpdateDownload", "id"));
        View later = dialog.findViewById(resourceId(activity, "cookUpdateLater", "id"));
        if (later != null) {
            later.setVisibility(release.forceUpdate ? View.GONE : View.VISIBLE);
            if (!release.forceUpdate) {
                later.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Saves the version and time that isIgnoredForAuto reads; manual checks
                        // ignore them.
                        prefs(activity).edit()
                                .putLong(KEY_IGNORED_CODE, release.versionCode)
                                .putLong(KEY_IGNORED_AT, System.currentTimeMillis())
                                .apply();
                        dialog.dismiss();
                    }
                });
            }
        }
        if (download != null) {
            download.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // If no app can handle the intent, startActivity throws and a toast is
                        // shown. For forced updates the dialog stays open after the page opens.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DOWNLOAD_SITE)));
                        if (!release.forceUpdate) dialog.dismiss();
                    } catch (Exception ignored) {
                        Toast.makeText(activity, "无法打开下载页面，请稍后重试", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        final Application application = activity.getApplication();
        // Dismisses the dialog when the activity that owns it is destroyed. It is registered after
        // show and unregistered in the dismiss listener, so it lasts only as long as the dialog.
        final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle state) {}
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle state) {}
            public void onActivityDestroyed(Activity a) {
                if (a == activity) dialog.dismiss();
            }
        };
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dismissed) {
                application.unregisterActivityLifecycleCallbacks(lifecycle);
                // Clears the shared fields only while they still point at this dialog, so
                // dismissing an older dialog cannot clear the one that replaced it.
                if (visibleDialog == dialog) {
                    visibleDialog = null;
                    visibleVersionCode = 0L;
                }
            }
        });
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the layout draw its own shape, behind a dim of
            // 0.82 and at full screen width.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.82f);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
        application.registerActivityLifecycleCallbacks(lifecycle);
        // Set only after show succeeds, so a dialog that was never built is never recorded as
        // visible.
        visibleDialog = dialog;
        visibleVersionCode = release.versionCode;
    }

    private static int resourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private static void setText(Dialog dialog, Context context, String name, String text) {
        View view = dialog.findViewById(resourceId(context, name, "id"));
        if (view instanceof TextView) ((TextView) view).setText(text);
    }

    /**
     * Lines are joined without separators, and a null error stream becomes "", which fetchRelease
     * rejects as an empty body.
     */
    private static String readAll(InputStream stream) throws Exception {
        if (stream == null) return "";
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        StringBuilder output = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) output.append(line);
        } finally {
            reader.close();
        }
        return output.toString();
    }

    /**
     * A null, finishing or destroyed activity is rejected both before work starts and again on the
     * UI thread.
     */
    private static boolean usable(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Holds the parsed response with the notes already formatted as bullet lines.
     */
    private static final class Release {
        final long versionCode;
        final String versionName;
        final String publishedAt;
        final String summary;
        final String notes;
        final boolean forceUpdate;

        Release(long versionCode, String versionName, String publishedAt, String summary, String notes, boolean forceUpdate) {
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.publishedAt = publishedAt;
            this.summary = summary;
            this.notes = notes;
            this.forceUpdate = forceUpdate;
        }
    }
}
