package cook.ios27;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import app.notch.AppSupport;

/**
 * The account page and the account's WeChat sign-in. The WeChat SDK is not part of this build, so
 * a sign-in never completes and nothing that needs it (payment after WeChat verification) goes on.
 * Server calls go through AppSupport's session.
 */
public final class CookAccountManager {
    private CookAccountManager() {
    }

    /** Opens the account page. */
    public static void show(Activity activity) {
        activity.startActivity(new Intent(activity, CookAccountActivity.class));
    }

    /** Fills the account page from the cached membership state (CookOnlineMembership.isActive). */
    public static void bindPage(Activity activity) {
        boolean member = CookOnlineMembership.isActive(activity);
        setText(activity, "cookAccountTitle", "未登录");
        setText(activity, "cookAccountStatus", "微信登录不可用");
        setText(activity, "cookAccountMembershipTitle", member ? "会员已开通" : "未开通会员");
        try {
            String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            setText(activity, "cookAccountMembershipVersion", version);
        } catch (Exception ignored) {
            setText(activity, "cookAccountMembershipVersion", "");
        }
    }

    /** A WeChat sign-in left for the WeChat app would be picked up here; none can be pending. */
    public static void resumeWechatLogin(Activity activity) {
    }

    public static void pauseWechatLogin() {
    }

    /** The user chose to sign in with WeChat: unavailable in this build, so it is refused. */
    public static void continueWechatLogin(Activity activity) {
        Toast.makeText(activity, "微信登录不可用", Toast.LENGTH_SHORT).show();
    }

    /** Payment for this product needs WeChat verification first, which this build cannot give. */
    public static void requireWechatForPayment(Activity activity, String productId) {
        Toast.makeText(activity, "需要微信验证，当前无法支付", Toast.LENGTH_SHORT).show();
    }

    /** An authenticated API call with the app's session token. */
    public static JSONObject requestWithToken(Context context, String method, String path, JSONObject body) throws Exception {
        return AppSupport.requestWithSession(context, method, path, body);
    }

    private static void setText(Activity activity, String idName, String text) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = id == 0 ? null : activity.findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }
}
