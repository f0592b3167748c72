/*
 * Adds a bug-report flow to existing screens, finding each view by its resource id name:
 * attachAccountEntry makes an account row open a feedback activity loaded by class name, and
 * attachFeedbackPage hides rating views, relabels the form and hooks up the submit button. A tap
 * checks the trimmed text length, then the shared SUBMITTING flag admits one request at a time,
 * which runs on a single background thread. post builds a JSON body of the message, app version,
 * device fields and a SHA-256 install hash, then sends it with HttpURLConnection. It throws on a
 * non-2xx status or on a reply without ok true. The outcome comes back on the UI thread, where the
 * flag is cleared and the button re-enabled.
 */
package cook.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class CookBugFeedback {
    private static final String ENDPOINT = "https://feedback.example/api/v1/app/feedback";
    private static final int MIN_LENGTH = 5;
    private static final int MAX_LENGTH = 2000;
    /**
     * A single worker thread runs posts in the order they were queued; through submit, at most one
     * is pending at a time.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Set in submit before a post is queued and cleared on the UI thread after the post ends,
     * whether it succeeded or failed.
     */
    static final AtomicBoolean SUBMITTING = new AtomicBoolean(false);

    private CookBugFeedback() {
    }

    /**
     * Does nothing if the activity is null or finishing, or if its layout has no view with the id
     * name cookAccountRow5. The target activity is resolved by class name on each click, so a
     * missing class or a failed start only shows a toast instead of crashing.
     */
    public static void attachAccountEntry(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final View row = find(activity, "cookAccountRow5");
        if (row == null) {
            return;
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Class<?> cls = Class.forName("com.zentenix.notchscreenview.activity.FeedbackActivity");
                    activity.startActivity(new Intent(activity, cls));
                } catch (Throwable ignored) {
                    Toast.makeText(activity, "暂时无法打开问题反馈", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Every lookup is by resource name and a missing view is skipped, so layouts without some of
     * these ids still work. The first two children of tv_feed are relabelled only when it is a
     * ViewGroup, and setText ignores children that are absent or aren't TextViews. The submit
     * listener is attached even when note_edt is missing, and then submit returns at once.
     */
    public static void attachFeedbackPage(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final View praiseLayout = find(activity, "tv_rate");
        final View ratingLayout = find(activity, "ll_rating");
        if (praiseLayout != null) {
            praiseLayout.setVisibility(View.GONE);
        }
        if (ratingLayout != null) {
            ratingLayout.setVisibility(View.GONE);
        }

        View copyBlock = find(activity, "tv_feed");
        if (copyBlock instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) copyBlock;
            setText(group.getChildAt(0), "提交问题反馈");
            setText(group.getChildAt(1), "请说明不能使用的功能和出现步骤");
        }
        setText(find(activity, "wmessage"), "问题描述");

        final EditText input = (EditText) find(activity, "note_edt");
        if (input != null) {
            input.setHint("例如：手机品牌、不能使用的功能、点击后的表现（至少5个字）");
            input.setMaxLines(12);
        }
        final View submit = find(activity, "submitFeedbackButton");
        if (submit != null) {
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submit(activity, input, v);
                }
            });
        }
    }

    /**
     * getIdentifier returns 0 when the package has no id by that name, which maps to null instead
     * of a lookup of id 0.
     */
    private static View find(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        return id == 0 ? null : activity.findViewById(id);
    }

    private static void setText(View view, String value) {
        if (view instanceof TextView) {
            ((TextView) view).setText(value);
        }
    }

    /**
     * Length checks use the trimmed text, so "  abcd  " counts as 4 characters and fails the
     * 5-character minimum; 2000 characters pass, 2001 don't.
     */
    private static void submit(final Activity activity, final EditText input, final View submit) {
        if (input == null) {
            return;
        }
        final String message = input.getText() == null ? "" : input.getText().toString().trim();
        if (message.length() < MIN_LENGTH) {
            Toast.makeText(activity, "请至少填写" + MIN_LENGTH + "个字的问题描述", Toast.LENGTH_SHORT).show();
            return;
        }
        if (message.length() > MAX_LENGTH) {
            Toast.makeText(activity, "问题描述不能超过" + MAX_LENGTH + "字", Toast.LENGTH_SHORT).show();
            return;
        }
        // compareAndSet lets only one tap through while a post is pending; later taps get a toast
        // and return without touching the button.
        if (!SUBMITTING.compareAndSet(false, true)) {
            Toast.makeText(activity, "正在提交，请稍候", Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled before queuing and re-enabled in the UI callback after both success and
        // failure.
        submit.setEnabled(false);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    // post only reads package data and the content resolver from the context it is
                    // given, so the application context is enough.
                    post(activity.getApplicationContext(), message);
                } catch (Throwable e) {
                    // Any failure, including a non-2xx status or a reply without ok true, ends up
                    // here, and the non-null string selects the failure toast.
                    error = String.valueOf(e);
                }
                final String failure = error;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag and button are reset before the finishing check, so they are
                        // restored even when the activity is closing; only the text clear and the
                        // toasts are skipped.
                        SUBMITTING.set(false);
                        submit.setEnabled(true);
                        if (activity.isFinishing()) {
                            return;
                        }
                        if (failure == null) {
                            input.setText("");
                            Toast.makeText(activity, "提交成功，感谢您的反馈", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity, "提交失败，请检查网络后重试", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Makes a blocking POST, so it must run off the UI thread. It returns normally only for a 2xx
     * status whose body is empty or parses to a JSON object with ok true; reply text that isn't
     * JSON makes the JSONObject constructor throw.
     */
    static void post(Context context, String message) throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        JSONObject body = new JSONObject();
        body.put("message", message);
        body.put("appVersionName", String.valueOf(info.versionName));
        // API 28 and later give the long version code; older releases use the int field.
        body.put("appVersionCode", Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode);
        body.put("packageName", context.getPackageName());
        body.put("manufacturer", safe(Build.MANUFACTURER));
        body.put("brand", safe(Build.BRAND));
        body.put("model", safe(Build.MODEL));
        body.put("androidRelease", safe(Build.VERSION.RELEASE));
        body.put("sdkInt", Build.VERSION.SDK_INT);
        body.put("romDisplay", safe(Build.DISPLAY));
        body.put("installHash", installHash(context));

        HttpURLConnection connection = (HttpURLConnection) new URL(ENDPOINT).openConnection();
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(8000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        connection.setRequestProperty("Accept", "application/json");
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        // Content-Length must be the encoded byte count, not the character count: each Chinese
        // character takes 3 bytes in UTF-8, so a 5-character message is 15 bytes.
        connection.setFixedLengthStreamingMode(bytes.length);
        int status;
        String response;
        try {
            OutputStream output = connection.getOutputStream();
            try {
                output.write(bytes);
                output.flush();
            } finally {
                output.close();
            }

            status = connection.getResponseCode();
            // A 2xx status reads the normal stream and any other status reads the error stream,
            // which read treats as empty when it is null.
            response = read(status >= 200 && status < 300
                    ? connection.getInputStream()
                    : connection.getErrorStream());
        } finally {
            // Disconnect runs even if writing or reading throws; the status is checked afterwards
            // from the saved values.
            connection.disconnect();
        }
        if (status < 200 || status >= 300) {
            throw new IllegalStateException("HTTP " + status);
        }
        if (!TextUtils.isEmpty(response) && !new JSONObject(response).optBoolean("ok", false)) {
            throw new IllegalStateException("server rejected");
        }
    }

    /**
     * readLine drops line endings and the lines are joined without a separator, which still leaves
     * a JSON reply parseable.
     */
    private static String read(InputStream input) throws Exception {
        if (input == null) {
            return "";
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
        try {
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } finally {
            reader.close();
        }
    }

    /**
     * Prefers the result of a static deviceId(Context) method on cook.ios27.CookDeviceIdentity,
     * found by reflection. A reflection failure or a null or empty result falls back to
     * ANDROID_ID, the package name and the build fingerprint joined with "|". Only the SHA-256 hex
     * of the chosen string is returned.
     */
    private static String installHash(Context context) {
        String base = "";
        try {
            Class<?> identity = Class.forName("cook.ios27.CookDeviceIdentity");
            Object value = identity.getMethod("deviceId", Context.class).invoke(null, context);
            if (value != null) {
                base = String.valueOf(value);
            }
        } catch (Throwable ignored) {
            // Use platform fallbacks below.
        }
        if (TextUtils.isEmpty(base)) {
            base = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                    + "|" + context.getPackageName() + "|" + Build.FINGERPRINT;
        }
        return sha256(base);
    }

    /**
     * Gives 64 lowercase hex characters, two per digest byte; %02x pads, so the byte 0x0a becomes
     * "0a". Returns an empty string if the digest can't be computed.
     */
    private static String sha256(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte part : digest) {
                builder.append(String.format(Locale.US, "%02x", part));
            }
            return builder.toString();
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Null becomes an empty string, and CR and LF become spaces before trimming, so each build
     * field stays on one line.
     */
    private static String safe(String value) {
        if (value == null) {
            return "";
        }
        return value.replace('\n', ' ').replace('\r', ' ').trim();
    }
}
