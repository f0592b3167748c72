/*
 * Static helpers for the account and membership screen. isPaidActive and hasValidLicense judge
 * JSON status objects, and getMembershipLabel turns them into a display label.
 * refreshAccountStatus shows a loading text and hands the fetch to a named background thread along
 * with a fresh request id. Views and drawables are found by resource name at runtime, and the
 * toast and error helpers post to the UI thread only while the activity is neither finishing nor
 * destroyed.
 */
package app.notch;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public abstract class Membership {
    /**
     * Shared by all callers; each refreshAccountStatus call takes the next value as its request
     * id.
     */
    public static final AtomicLong requestCounter = new AtomicLong();

    public static long getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // From API 28 the long version code is used, and before that the int field; any
            // exception, such as an unknown package, yields 0.
            return Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
        } catch (Exception ignored) {
            return 0L;
        }
    }

    public static void refreshAccountStatus(Activity activity) {
        if (!isActivityAlive(activity)) return;
        Preconditions.requireNonNull(activity);
        ActivityStack.trackActivity(activity);
        long requestId = requestCounter.incrementAndGet();
        // The status view is found by resource name, and its text is set only if the view is
        // found.
        TextView status = activity.findViewById(getResourceId(activity, "cookAccountStatus", "id"));
        if (status != null) {
            status.setText("正在读取账号状态");
        }
        new Thread(
                new AppInfoTask(activity, requestId, 0),
                "cook-account-status"
        ).start();
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null
                && !activity.isFinishing()
                && !activity.isDestroyed();
    }

    public static boolean hasValidLicense(JSONObject json) {
        if (json == null) return false;
        // A lifetime product is valid with no expiry; any other product needs expiresAt, parsed by
        // ActivityStack.parseUtcTime, to lie after the current time.
        if ("lifetime".equals(json.optString("productId", ""))) return true;
        return ActivityStack.parseUtcTime(json.optString("expiresAt", ""))
                > System.currentTimeMillis();
    }

    /**
     * This is stricter than the label: it also needs status to be exactly "active" and no pending
     * legacy lifetime flag.
     */
    public static boolean isPaidActive(JSONObject json) {
        return json != null
                && json.optBoolean("active", false)
                && !json.optBoolean("legacyLifetimePending", false)
                && "active".equals(json.optString("status", ""))
                && hasValidLicense(json);
    }

    public static String getMembershipLabel(Context context, JSONObject json) {
        if (DeviceIdentity.isAccountSuspended(context)) return "账号已停用";
        if (json == null) return "会员未开通";
        String status = json.optString("status", "pending");
        String productId = json.optString("productId", "");
        boolean active = json.optBoolean("active", false);
        // Every label below carries this prefix when testOverride is set; the suspended and null
        // cases above never do.
        String prefix = json.optBoolean("testOverride", false) ? "测试 · " : "";
        if (json.optBoolean("legacyLifetimePending", false)) {
            return prefix + "会员未开通";
        }
        if ("trial".equals(status)) {
            return prefix + (active && hasValidLicense(json) ? "试用中" : "试用结束");
        }
        if ("expired".equals(status)) {
            return prefix + "会员未开通";
        }
        // Any status other than trial or expired reaches this point. For example, status pending,
        // active true, productId year and a future expiresAt gives the yearly label, while
        // isPaidActive rejects that same object.
        if (active && hasValidLicense(json)) {
            if ("lifetime".equals(productId)) return prefix + "永久VIP";
            if ("year".equals(productId)) return prefix + "年度VIP";
            if ("month".equals(productId)) return prefix + "月度VIP";
            return prefix + "限时会员";
        }
        return prefix + "会员未开通";
    }

    public static int getResourceId(
            Context context,
            String name,
            String namespace
    ) {
        // Resources.getIdentifier returns 0 when this package has no resource of that name and
        // type.
        return context.getResources().getIdentifier(
                name,
                namespace,
                context.getPackageName()
        );
    }

    public static void setIconByName(
            Activity activity,
            String viewName,
            String drawableName
    ) {
        View view = activity.findViewById(
                getResourceId(activity, viewName, "id")
        );
        if (!(view instanceof ImageView)) return;
        int drawableId = activity.getResources().getIdentifier(
                drawableName,
                "drawable",
                activity.getPackageName()
        );
        // A value of 0 means no drawable has that name, so the icon is left unchanged.
        if (drawableId != 0) {
            ((ImageView) view).setImageResource(drawableId);
        }
    }

    public static void showError(Activity activity, Exception error) {
        if (!isActivityAlive(activity)) return;
        // Liveness is checked at call time, not when the runnable later runs on the UI thread.
        activity.runOnUiThread(new TaskRunnable4(activity, error, false, 7));
    }

    public static void showPaywall(Activity activity) {
        CookPagePermissions host = new CookPagePermissions(activity);
        ResidentInputHandler storage = new ResidentInputHandler(activity, 11);
        // The dialog returned by showRedeemDialog is registered with ActivityResources for this
        // activity; no liveness check is made here.
        ActivityResources.addResource(activity, CookUiHelper.showRedeemDialog(
                activity,
                new MediaInfoProvider(host, activity, storage, 0)
        ));
    }

    public static void showToast(Activity activity, String message) {
        if (!isActivityAlive(activity)) return;
        activity.runOnUiThread(new ToastRunnable(activity, message, 0));
    }

    /** Drops the " · 剩余 ..." remaining-time suffix from the membership title. */
    public static void trimMembershipTitle(Activity activity) {
        if (!isActivityAlive(activity)) return;
        TextView membership = activity.findViewById(
                getResourceId(activity, "cookAccountMembershipTitle", "id")
        );
        if (membership == null) return;
        String text = String.valueOf(membership.getText());
        // For example, a title "X · 剩余 3 天" is cut to "X" before appendMembershipLabel builds the
        // new text; a title without the marker stays as it is.
        int productIndex = text.indexOf(" · 剩余 ");
        if (productIndex >= 0) {
            membership.setText(Preconditions.appendMembershipLabel(
                    activity,
                    text.substring(0, productIndex)
            ));
        }
    }

    public static String getVersionName(Context context) {
        try {
            // Any lookup failure falls back to the fixed name below.
            return context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
            return "7.4.0";
        }
    }
}
