// Stand-in for the outside account service (WeChat sign-in and the membership server), which is not part of this build: nobody is ever signed in and the server always refuses.
package cook.ios27;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import java.io.IOException;

public final class CookAccountManager {

    private CookAccountManager() {
    }

    /** Opens the account page. */
    public static void show(Activity activity) {
        activity.startActivity(new Intent(activity, cook.feature.account.ui.CookAccountActivity.class));
    }

    /** No account to show: the page keeps its signed-out layout. */
    public static void bindPage(Activity activity) {
    }

    /** There is no sign-in flow to resume, pause or continue. */
    public static void resumeWechatLogin(Activity activity) {
    }

    public static void pauseWechatLogin() {
    }

    public static void continueWechatLogin(Activity activity) {
    }

    /** Payment needs a verified sign-in, which never happens here, so it does not start. */
    public static void requireWechatForPayment(Activity activity, String productId) {
    }

    /** The membership server always refuses. */
    public static JSONObject requestWithToken(Activity activity, String method, String path, JSONObject body)
            throws IOException {
        throw new IOException("Account server unavailable");
    }
}
