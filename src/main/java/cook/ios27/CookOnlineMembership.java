/*
 * Keeps the locally cached server membership and provides the UI entry points that change it:
 * one-shot verification, code redemption and WeChat payment session creation. Every membership
 * fetch first takes a number from beginMembershipRequest, then passes the response to
 * applyMembershipIfCurrent. That call writes the cache only if no later request has started, and
 * CookMembershipSyncBridge shares the same ordering. isActive asks CookDeviceIdentity about the
 * online cache and CookLegacyMembership about a grace period, behind an app integrity check.
 * Network work runs on named background threads, and results return to the activity through
 * runOnUiThread.
 */
package cook.ios27;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.notch.ApiException;
import app.notch.AppSupport;
import app.notch.MainActivityTask;

import com.telrevia.cook.feature.home.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public final class CookOnlineMembership {
    private static final String PREFS = "cook_online_membership";
    /**
     * VERIFY_LOCK guards verificationInFlight, so verifyActiveOnce allows at most one verification
     * thread at a time.
     */
    static final Object VERIFY_LOCK = new Object();
    static boolean verificationInFlight;
    private static final Object MEMBERSHIP_REQUEST_LOCK = new Object();
    /**
     * The last generation handed out. It is 0 before any request, and a generation of 0 or below
     * never matches.
     */
    private static long membershipRequestGeneration;

    private CookOnlineMembership() {
    }

    public interface ActiveVerificationCallback {
        void onComplete(boolean active, boolean confirmed, String message);
    }

    /**
     * Takes a fresh generation and applies the response at once. It can still be skipped if
     * another request starts between the two calls.
     */
    static void applyMembership(Context context, JSONObject membership) {
        applyMembershipIfCurrent(context, membership, beginMembershipRequest());
    }

    /**
     * Returns true only when this response was written to the cache.
     */
    static boolean applyMembershipIfCurrent(Context context, JSONObject membership, long generation) {
        if (context == null || membership == null) return false;
        synchronized (MEMBERSHIP_REQUEST_LOCK) {
            // Only the most recently started request may update the cache.
            if (generation <= 0L || generation != membershipRequestGeneration) return false;
            applyMembershipLocked(context, membership);
            return true;
        }
    }

    /**
     * Runs with MEMBERSHIP_REQUEST_LOCK held. When the server omits "active", the status decides
     * it. A lifetime product needs no expiry. Any other plan needs a parseable expiresAt, so an
     * unparseable date gives 0 and a cached server_active of false.
     */
    private static void applyMembershipLocked(Context context, JSONObject membership) {
        CookPaymentDialogs.cacheServerPromotion(context, membership);
        String status = membership.optString("status", "");
        boolean serverActive = membership.optBoolean("active", "active".equals(status) || "trial".equals(status));
        String expiresAt = membership.optString("expiresAt", "");
        String productId = membership.optString("productId", "");
        boolean legacyLifetimePending = membership.optBoolean("legacyLifetimePending", false);
        boolean lifetime = serverActive && "lifetime".equals(productId);
        long expiresMs = serverActive && !lifetime ? parseUtc(expiresAt) : 0L;
        boolean cacheActive = serverActive
                && ("active".equals(status) || "trial".equals(status))
                && !legacyLifetimePending
                && (lifetime || expiresMs > 0L);
        prefs(context).edit()
                .putString("membership_status", status)
                .putBoolean("lifetime", lifetime)
                .putBoolean("server_active", cacheActive)
                .putLong("expires_at_ms", expiresMs)
                .putString("product_id", productId)
                .putBoolean("legacy_lifetime_pending", legacyLifetimePending)
                .apply();
        CookDeviceIdentity.markServerVerified(context);
        // Only a MainActivity context gets the UI task posted. Application contexts, such as the
        // sync bridge's, update the preferences without a UI refresh.
        if (context instanceof MainActivity) {
            MainActivity activity = (MainActivity) context;
            activity.runOnUiThread(new MainActivityTask(activity, 5));
        }
    }

    static long beginMembershipRequest() {
        synchronized (MEMBERSHIP_REQUEST_LOCK) {
            // The increasing generation orders overlapping server responses.
            return ++membershipRequestGeneration;
        }
    }

    /**
     * Same test as applyMembershipIfCurrent with no side effects. The answer can go stale as soon
     * as the lock is released.
     */
    static boolean isMembershipRequestCurrent(long generation) {
        synchronized (MEMBERSHIP_REQUEST_LOCK) {
            return generation > 0L && generation == membershipRequestGeneration;
        }
    }

    /**
     * The action runs while the lock is held, so no new generation can start until it returns.
     * Callers of beginMembershipRequest block for that time.
     */
    static boolean runIfMembershipRequestCurrent(long generation, Runnable action) {
        if (action == null) return false;
        synchronized (MEMBERSHIP_REQUEST_LOCK) {
            if (generation <= 0L || generation != membershipRequestGeneration) return false;
            action.run();
            return true;
        }
    }

    public static boolean isActive(Context context) {
        // A failed integrity check overrides both the cached membership and the legacy grace
        // period.
        if (context == null || !CookAppIntegrity.isTrusted(context)) return false;
        return CookDeviceIdentity.isOnlineMembershipCacheActive(context)
                || CookLegacyMembership.isGraceActive(context);
    }

    /**
     * Only for active members, it replaces price labels based on the cached product. "month"
     * rewrites two labels, "year" rewrites the lifetime label, and any other product keeps the
     * dialog's defaults.
     */
    public static void configurePlanDialog(Activity activity, Dialog dialog) {
        if (activity == null || dialog == null || !isActive(activity)) return;
        SharedPreferences preferences = prefs(activity);
        String productId = preferences.getString("product_id", "");
        if ("month".equals(productId)) {
            setDialogText(activity, dialog, "cookOnlineYearPrice", "升级特价 ¥1.99");
            setDialogText(activity, dialog, "cookOnlineLifetimePrice", "升级特价 ¥6.99");
        } else if ("year".equals(productId)) {
            setDialogText(activity, dialog, "cookOnlineLifetimePrice", "升级特价 ¥4.99");
        }
    }

    private static void setDialogText(Activity activity, Dialog dialog, String idName, String text) {
        // The view ID is resolved by name at runtime. An unknown name (ID 0) or a view that is not
        // a TextView is skipped silently.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        if (id == 0) return;
        View view = dialog.findViewById(id);
        if (view instanceof TextView) ((TextView) view).setText(text);
    }

    private static void openWechat(Activity activity, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage("com.tencent.mm");
            activity.startActivity(intent);
        } catch (Exception error) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception ignored) {
                Toast.makeText(activity, "无法打开微信，请确认已安装微信", Toast.LENGTH_LONG).show();
            }
        }
    }

    public static void showPlans(Activity activity) {
        if (!CookAppIntegrity.enforce(activity)) return;
        CookPaymentDialogs.showVipDialog(activity);
    }

    public static void refreshAsync(Context context) {
        CookMembershipSyncBridge.refreshAsync(context);
    }

    /**
     * Verifies the membership with the server; only one verification runs at a time.
     * Returns false when the request was not started.
     */
    public static boolean verifyActiveOnce(Activity activity, ActiveVerificationCallback callback) {
        if (activity == null || activity.isFinishing() || callback == null) return false;
        if (!CookAppIntegrity.isTrusted(activity)) {
            callback.onComplete(false, false, "非官方安装包不能验证会员状态");
            return true;
        }
        synchronized (VERIFY_LOCK) {
            if (verificationInFlight) return false;
            verificationInFlight = true;
        }
        new Thread(new Runnable() {
            @Override public void run() {
                boolean active = false;
                boolean verified = false;
                String message = "";
                try {
                    AppSupport.getSessionToken(activity);
                    long generation = CookOnlineMembership.beginMembershipRequest();
                    JSONObject membership = AppSupport.requestWithSession(
                            activity, "GET", "/api/v1/app/membership", null);
                    // A null response is turned into a failure so the catch block builds the
                    // message.
                    if (membership == null) throw new Exception("服务器会员结果无效");
                    verified = CookOnlineMembership.applyMembershipIfCurrent(activity, membership, generation);
                    // "confirmed" reports whether this response reached the cache. Both branches
                    // read isActive, so "active" always reflects the cache as it now stands.
                    if (verified) {
                        active = CookOnlineMembership.isActive(activity);
                    } else {
                        // A newer request has taken over; report the current cache.
                        active = CookOnlineMembership.isActive(activity);
                        message = "会员状态已由更新的请求接管，请稍后重试";
                    }
                } catch (Exception error) {
                    message = verificationErrorMessage(error);
                } finally {
                    // The flag is cleared before the callback is posted, so a new verification can
                    // start before this result is delivered.
                    synchronized (VERIFY_LOCK) {
                        verificationInFlight = false;
                    }
                }
                final boolean finalActive = active;
                final boolean finalVerified = verified;
                final String finalMessage = message;
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        // The callback is dropped if the activity finished while the request ran.
                        if (!activity.isFinishing()) {
                            callback.onComplete(finalActive, finalVerified, finalMessage);
                        }
                    }
                });
            }
        }, "cook-membership-verify-once").start();
        return true;
    }

    /**
     * A 429 gets a fixed rate-limit message. Another API error uses its trimmed message if it is
     * not blank, and everything else gets the generic network message.
     */
    static String verificationErrorMessage(Exception error) {
        if (error instanceof ApiException) {
            ApiException httpError = (ApiException) error;
            if (httpError.status == 429) {
                return "操作过于频繁，请稍后再试";
            }
            String message = httpError.getMessage();
            if (message != null && !message.trim().isEmpty()) return message.trim();
        }
        return "会员状态验证失败，请检查网络后重试";
    }

    public static void redeemCode(Activity activity, String code, Dialog dialog) {
        if (activity == null) return;
        // Trims and upper-cases in the root locale, so " ab12 " becomes "AB12". A null code is
        // treated as empty.
        String normalizedCode = code == null ? "" : code.trim().toUpperCase(Locale.ROOT);
        if (normalizedCode.isEmpty()) {
            Toast.makeText(activity, "请输入激活码", Toast.LENGTH_SHORT).show();
            return;
        }
        redeemCodeAfterWechatVerified(activity, normalizedCode, dialog);
    }

    static void redeemCodeAfterWechatVerified(Activity activity, String normalizedCode, Dialog dialog) {
        Toast.makeText(activity, "正在在线验证激活码", Toast.LENGTH_SHORT).show();
        new Thread(new Runnable() {
            @Override public void run() {
                redeemWorker(activity, normalizedCode, dialog);
            }
        }, "cook-membership-redeem").start();
    }

    /**
     * Blocks the calling thread on two requests. A failure in the redeem POST, or in the follow-up
     * fetch, shows the exception message, or a default when there is none. If a newer request
     * superseded the fetch, a background refresh is started instead. That refresh returns at once
     * when one is already running, and the success toast still shows.
     */
    public static void redeemWorker(final Activity activity, final String code, final Dialog dialog) {
        try {
            AppSupport.requestWithSession(activity, "POST", "/api/v1/redeem", new JSONObject().put("code", code));
            // Start a new generation so this response supersedes older refreshes.
            AppSupport.getSessionToken(activity);
            long generation = beginMembershipRequest();
            JSONObject membership = AppSupport.requestWithSession(activity, "GET", "/api/v1/app/membership", null);
            if (!applyMembershipIfCurrent(activity, membership, generation)) refreshAsync(activity);
            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    if (activity instanceof MainActivity) {
                        // Edition status and banners, then the theme views.
                        new MainActivityTask((MainActivity) activity, 5).run();
                        ((MainActivity) activity).viewFactory.applyTheme();
                    }
                    Toast.makeText(activity, "在线激活成功，会员已生效", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (final Exception error) {
            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    Toast.makeText(activity, error.getMessage() == null ? "在线激活失败，请检查激活码和网络" : error.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public static void startPayment(Activity activity, String productId) {
        if (activity == null || activity.isFinishing()) return;
        // Only the legacy migration product detours through WeChat account verification. Every
        // other product creates a session directly.
        if ("legacy_migration".equals(productId)) {
            // Legacy migration goes through WeChat verification first.
            CookAccountManager.requireWechatForPayment(activity, productId);
            return;
        }
        startPaymentAfterWechatVerified(activity, productId);
    }

    static void startPaymentAfterWechatVerified(final Activity activity, final String productId) {
        if (activity == null || activity.isFinishing()) return;
        // beginSessionCreation gates concurrent session creation. Each later path calls
        // finishSessionCreation: the UI runnable's finally on success, and the catch block on
        // failure.
        if (!CookPaymentSuccess.beginSessionCreation(activity)) return;
        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    JSONObject body = new JSONObject().put("productId", productId);
                    JSONObject session = AppSupport.requestWithSession(activity, "POST", "/api/v1/payments/wechat/miniprogram/session", body);
                    String ticket = session.optString("ticket", "");
                    // Without a statusUrl from the server, a default path is built from the ticket
                    // and made absolute.
                    String statusUrl = CookWechatPaymentBridge.absoluteServerUrl(session.optString("statusUrl", "/api/v1/payment-launches/" + ticket + "/status"));
                    final String launchProductId = session.optString("productId", productId);
                    final String productKind = session.optString("productKind", "membership");
                    String nativeLaunchUrl = session.optString("launchUrl", "");
                    String qrUrl = CookWechatPaymentBridge.absoluteServerUrl(session.optString("qrUrl", ""));
                    String paymentProductName = session.optString("productName", launchProductId);
                    if (ticket.isEmpty() || statusUrl.isEmpty() || !nativeLaunchUrl.startsWith("weixin://")) throw new Exception("服务器返回的支付会话无效");
                    // recordLaunch returning false is reported as an earlier order still awaiting
                    // confirmation.
                    if (!CookPaymentSuccess.recordLaunch(activity, ticket, launchProductId, statusUrl, session.optString("expiresAt", ""), productKind, nativeLaunchUrl, qrUrl, paymentProductName)) {
                        throw new Exception("上一笔订单正在确认，请稍后再试");
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            try { CookPaymentSuccess.handoffPendingLaunch(activity); }
                            finally { CookPaymentSuccess.finishSessionCreation(); }
                        }
                    });
                } catch (final Exception error) {
                    CookPaymentSuccess.finishSessionCreation();
                    activity.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            // The toast goes to the latest live activity, because the one that
                            // started the payment may have finished.
                            Activity alive = CookPaymentSuccess.latestAliveActivity(activity);
                            if (alive != null) Toast.makeText(alive, error.getMessage() == null ? "支付会话创建失败" : error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }, "cook-membership-payment").start();
    }

    /**
     * Tries three patterns in order, all read as UTC, including the last one without a trailing Z,
     * and returns the first successful parse. A new formatter is built each time because
     * SimpleDateFormat is not thread-safe. Blank or unparseable input returns 0.
     */
    private static long parseUtc(String value) {
        if (value == null || value.trim().isEmpty()) return 0L;
        String[] formats = new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd HH:mm:ss"};
        for (String format : formats) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(format, Locale.US);
                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = f.parse(value.trim());
                if (date != null) return date.getTime();
            } catch (Exception ignored) {
            }
        }
        return 0L;
    }

    private static SharedPreferences prefs(Context context) {
        // Resolved through the application context so every caller, activity or not, reads the
        // same preferences file.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
