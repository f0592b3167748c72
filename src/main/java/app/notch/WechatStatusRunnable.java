package app.notch;

import android.app.Activity;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Background poll of a pending WeChat login on the account server. Only a session the server
 * reports as confirmed, with its token and user id, is bound; an expired or cancelled one clears
 * the stored ticket. A newer request, a dead activity or a changed ticket ends the poll.
 */
public final class WechatStatusRunnable implements Runnable {
    public static final long POLL_INTERVAL_MS = 2000L;

    public final Activity activity;
    public final String loginTicket;
    public final String authDeviceId;
    public final long requestId;

    public WechatStatusRunnable(Activity activity, String loginTicket, String authDeviceId, long requestId) {
        this.activity = activity;
        this.loginTicket = loginTicket;
        this.authDeviceId = authDeviceId;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        SharedPreferences prefs = AppSupport.membershipPrefs(this.activity);
        while (ActivityStack.isLoginCurrent(this.activity, this.loginTicket, this.authDeviceId, this.requestId)) {
            if (prefs.getLong("wechat_login_expires_at", 0L) <= System.currentTimeMillis()) {
                ActivityStack.clearWechatLogin(prefs, this.loginTicket, this.authDeviceId);
                return;
            }
            try {
                JSONObject request = new JSONObject()
                        .put("ticket", this.loginTicket)
                        .put("deviceId", this.authDeviceId);
                JSONObject status = AppSupport.requestWithSession(this.activity, "POST", "/api/v1/account/wechat/session/status", request);
                String state = status.optString("status", "");
                if ("confirmed".equals(state)) {
                    String accessToken = status.optString("accessToken", "");
                    String userId = status.optString("userId", "");
                    if (!accessToken.isEmpty() && !userId.isEmpty()) {
                        ActivityStack.bindWechatAccount(this.activity, this.loginTicket, this.authDeviceId, this.requestId, accessToken, userId);
                    }
                    return;
                }
                if ("expired".equals(state) || "cancelled".equals(state)) {
                    ActivityStack.clearWechatLogin(prefs, this.loginTicket, this.authDeviceId);
                    return;
                }
            } catch (Exception e) {
                // A failed poll is retried at the next interval until the ticket expires.
            }
            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
