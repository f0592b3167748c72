/*
 * Starts a WeChat mini-program payment for a product and offers a QR-code dialog as a fallback.
 * start checks the activity and app integrity and takes the shared PaymentCoordinator lock. On a
 * background thread it then posts the product id to the payment backend, validates the returned
 * session, normalises its URLs through absoluteServerUrl and saves it as the pending ticket.
 * Control returns to the UI thread to show the price and hand off to ActivityAction, and the lock
 * is released there or, on any failure, in the catch block. showQrFallback builds its dialog in
 * code, sized in dp, and loads only URLs that resolve on the same backend.
 */
package cook.ios27;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.notch.ActivityAction;
import app.notch.ActivityDialogs;
import app.notch.AppSupport;
import app.notch.PaymentCoordinator;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class CookWechatPaymentBridge {
    /**
     * Base of every URL this class accepts; absoluteServerUrl compares against it plus a trailing
     * slash, so a host that merely begins with the same text does not match.
     */
    private static final String API = "https://payments.example";
    /**
     * Holds only static helpers, so the private constructor keeps it from being instantiated.
     */
    private CookWechatPaymentBridge() {}

    /** Resolves a path or URL on the payment backend; anything else yields an empty string. */
    static String absoluteServerUrl(String value) {
        if (value == null || value.trim().isEmpty()) return "";
        String text = value.trim();
        if (text.startsWith(API + "/")) return text;
        // Example: the path "/qr/7" becomes API + "/qr/7". A full URL on another host, or a bare
        // "qr/7" with no leading slash, falls through to the empty string.
        if (text.startsWith("/")) return API + text;
        return "";
    }

    /**
     * Splits cents into whole units and a two-digit remainder: 1999 gives "¥19.99" and 5 gives
     * "¥0.05". Locale.US keeps the formatting fixed whatever the device locale.
     */
    static String formatPrice(int cents) {
        return String.format(Locale.US, "¥%d.%02d", cents / 100, Math.abs(cents % 100));
    }

    /** Returns 0 for empty or unparseable timestamps. */
    static long parseUtc(String value) {
        if (value == null || value.trim().isEmpty()) return 0L;
        // Patterns are tried in this order and the first that parses wins. A value with
        // milliseconds matches the first, one without them matches the second, and the
        // space-separated form falls through to the third; all of them are read as UTC.
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd HH:mm:ss"};
        for (String pattern : patterns) {
            try {
                // A fresh SimpleDateFormat is built per attempt because instances of that class
                // are not thread-safe.
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                // parse(String) reads from the start and may stop before the end, so text after a
                // matching prefix is ignored. A parse failure just moves on to the next pattern.
                Date date = format.parse(value.trim());
                if (date != null) return date.getTime();
            } catch (Exception ignored) {
            }
        }
        return 0L;
    }

    /** Shows the server-provided WeChat QR page in a dialog. */
    public static void showQrFallback(final Activity activity, String qrUrl, String title) {
        // Nothing is shown for a missing or finishing activity, because the dialog needs a live
        // window.
        if (activity == null || activity.isFinishing()) return;
        final String absoluteUrl = absoluteServerUrl(qrUrl);
        // Empty or off-backend URLs never reach the WebView; the user gets a long toast instead.
        if (absoluteUrl.isEmpty()) {
            Toast.makeText(activity, "无法打开微信，请确认已安装微信", Toast.LENGTH_LONG).show();
            return;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Night mode is read from the activity's configuration and picks the sheet, heading and
        // hint colours.
        boolean dark = (activity.getResources().getConfiguration().uiMode
                & android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                == android.content.res.Configuration.UI_MODE_NIGHT_YES;
        int foreground = dark ? Color.WHITE : Color.rgb(28, 28, 30);
        float density = activity.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // All sizes are given in dp and converted with the display density; for example, 20 dp at
        // density 3.0 is 60 px.
        int padding = Math.round(20 * density);
        root.setPadding(padding, padding, padding, padding);
        GradientDrawable sheet = new GradientDrawable();
        sheet.setColor(dark ? Color.rgb(28, 28, 30) : Color.WHITE);
        sheet.setCornerRadius(20 * density);
        root.setBackground(sheet);

        TextView heading = new TextView(activity);
        heading.setText(title == null || title.isEmpty() ? "请使用微信扫码" : title);
        heading.setTextColor(foreground);
        heading.setTextSize(18);
        heading.setGravity(Gravity.CENTER);
        heading.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(heading, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // The WebView only renders the QR page. JavaScript, file access and content access are
        // off, and a plain WebViewClient keeps any navigation inside this view.
        final WebView web = new WebView(activity);
        web.setBackgroundColor(Color.WHITE);
        web.getSettings().setJavaScriptEnabled(false);
        web.getSettings().setAllowFileAccess(false);
        web.getSettings().setAllowContentAccess(false);
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(absoluteUrl);
        LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(
                Math.round(260 * density), Math.round(260 * density));
        webParams.topMargin = Math.round(14 * density);
        root.addView(web, webParams);

        TextView hint = new TextView(activity);
        hint.setText("无法直接打开微信时，请用微信扫描上方二维码");
        hint.setTextColor(dark ? 0xFFB8B8BE : 0xFF66666C);
        hint.setTextSize(12);
        hint.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        hintParams.topMargin = Math.round(10 * density);
        root.addView(hint, hintParams);

        TextView close = new TextView(activity);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setTextSize(15);
        close.setGravity(Gravity.CENTER);
        GradientDrawable button = new GradientDrawable();
        button.setColor(0xFF007AFF);
        button.setCornerRadius(13 * density);
        close.setBackground(button);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                Math.round(46 * density));
        buttonParams.topMargin = Math.round(16 * density);
        root.addView(close, buttonParams);

        dialog.setContentView(root);
        // Back press and outside taps cancel the dialog, which also dismisses it, so the close
        // button and both cancel paths end in the dismiss listener below.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        close.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { dialog.dismiss(); }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialogInterface) {
                // A new WebView is created for each dialog, so it is stopped, blanked and
                // destroyed here and must not be used afterwards.
                web.stopLoading();
                web.loadUrl("about:blank");
                web.destroy();
            }
        });
        dialog.show();
        // These window tweaks follow show(). The transparent background lets the rounded sheet's
        // corners show, the dim behind is 0.72, the width matches the parent and the height wraps
        // the content.
        android.view.Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.72f);
            window.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public static void start(final Activity activity, final String productId) {
        // Returns silently for a missing or finishing activity, a blank product id or a failed
        // CookAppIntegrity check.
        if (activity == null || activity.isFinishing() || productId == null || productId.trim().isEmpty()) return;
        if (!CookAppIntegrity.enforce(activity)) return;
        ActivityDialogs.setActiveActivity(activity);
        // Only one session request runs at a time: if the shared lock is already set, this call
        // returns without feedback. Every later path must clear the lock, either on the UI thread
        // below or in the catch block.
        if (!PaymentCoordinator.lock.compareAndSet(false, true)) return;
        Toast.makeText(activity, "正在创建微信支付会话", Toast.LENGTH_SHORT).show();
        // The network request runs on a named background thread, and every UI call inside it goes
        // through runOnUiThread.
        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    JSONObject data = new JSONObject().put("productId", productId);
                    JSONObject result = AppSupport.requestWithSession(
                            activity,
                            "POST",
                            "/api/v1/payments/wechat/miniprogram/session",
                            data);
                    final String ticket = result.optString("ticket", "");
                    final String launchUrl = result.optString("launchUrl", "");
                    // qrUrl and statusUrl are normalised to the backend, and an off-backend qrUrl
                    // becomes empty. When statusUrl is absent it defaults to a path built from the
                    // ticket; for example, ticket "abc" gives API +
                    // "/api/v1/payment-launches/abc/status".
                    final String qrUrl = absoluteServerUrl(result.optString("qrUrl", ""));
                    final String statusUrl = absoluteServerUrl(
                            result.optString("statusUrl", "/api/v1/payment-launches/" + ticket + "/status"));
                    final String expiresAt = result.optString("expiresAt", "");
                    final String purchasedProductId = result.optString("productId", productId);
                    final String productKind = result.optString("productKind", "");
                    final String productName = result.optString("productName", purchasedProductId);
                    // -1 marks a missing amount, and the price toast below is skipped in that
                    // case.
                    final int amountCents = result.optInt("amountCents", -1);
                    if (ticket.isEmpty()
                            || !launchUrl.startsWith("weixin://")
                            || statusUrl.isEmpty()) {
                        throw new Exception("服务器返回的支付会话无效");
                    }
                    // A false return from savePendingTicket is turned into an exception, so the
                    // same catch block releases the lock and shows the message.
                    if (!PaymentCoordinator.savePendingTicket(
                            activity,
                            ticket,
                            purchasedProductId,
                            statusUrl,
                            expiresAt,
                            productKind,
                            launchUrl,
                            qrUrl,
                            productName)) {
                        throw new Exception("上一笔订单正在确认，请稍后再试");
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            try {
                                if (amountCents >= 0) {
                                    // The price toast uses whichever activity ActivityDialogs
                                    // resolves as live. If there is none, the runnable returns
                                    // early, but the finally block still clears the lock.
                                    Activity liveActivity = ActivityDialogs.resolveActivity(activity);
                                    if (liveActivity == null) return;
                                    Toast.makeText(
                                            liveActivity,
                                            productName + " " + formatPrice(amountCents),
                                            Toast.LENGTH_SHORT).show();
                                }
                                // ActivityAction receives the original activity, not the resolved
                                // one.
                                new ActivityAction(activity, 0).run();
                            } finally {
                                // The lock is cleared only after the hand-off has run, so another
                                // start call cannot create a second session while this one is
                                // launching.
                                PaymentCoordinator.lock.set(false);
                            }
                        }
                    });
                } catch (final Exception e) {
                    // Any exception from the request, the checks or the ticket save lands here.
                    // The lock is cleared on the worker thread before the error toast is posted.
                    PaymentCoordinator.lock.set(false);
                    activity.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            Activity liveActivity = ActivityDialogs.resolveActivity(activity);
                            if (liveActivity == null) return;
                            Toast.makeText(
                                    liveActivity,
                                    e.getMessage() == null ? "支付会话创建失败" : e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }, "cook-wechat-payment-session").start();
    }
}
