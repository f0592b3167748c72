/*
 * Runnable that runs one of several deferred jobs, chosen by kind, with host and state holding
 * kind-specific objects that run casts back. Kind 2 ticks a screen-recording elapsed-time label
 * once a second. Kind 3 posts a verification timeout after a 30-second sleep. Kind 0 finishes a
 * manual update check, and kind 1 resumes membership payment handling. Every other kind requests a
 * WeChat login session. For kind 1 and the default branch, startTime acts as a request token: it
 * is compared with a shared counter so that superseded work is dropped.
 */
package app.notch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.widget.Toast;

import com.telrevia.cook.R;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONObject;

public final class DelayedTask5 implements Runnable {
    public final Object host;
    public final Object state;
    public final long startTime;
    public final int kind;

    /**
     * Each constructor fixes kind except the second, which takes it from the caller; run casts
     * host and state by kind, so pairing the wrong objects with a kind throws ClassCastException.
     */
    public DelayedTask5(ScreenRecordController state, long startTime, RecordingTask host) { this.kind = 2; this.state = state; this.startTime = startTime; this.host = host;}
    public DelayedTask5(Runnable run, Object host, long startTime, int id) { this.kind = id; this.state = run; this.host = host; this.startTime = startTime; }
    public DelayedTask5(Activity host, StateListener4 state, long startTime) { this.kind = 3; this.host = host; this.state = state; this.startTime = startTime; }
    public DelayedTask5(Context host, long startTime, WeakReference state) { this.kind = 4; this.host=host; this.startTime=startTime; this.state=state; }
    @Override public final void run() {
        switch (kind) {
            case 2:
                ScreenRecordController ctrl = (ScreenRecordController) state;
                long elapsed = SystemClock.elapsedRealtime() - startTime;
                // Example: an elapsed time of 3,725,000 ms gives hours 1, minutes 62 % 60 = 2 and
                // seconds 3725 % 60 = 5, formatted as 1:02:05 before normalizeTime; the task then
                // reposts itself on the host after 1000 ms, so each run schedules the next tick.
                ctrl.overlayController.setTextById(R.id.txtScrnRecordTime,
                        TimeTextUtils.normalizeTime(String.format(Locale.getDefault(), "%d:%02d:%02d", elapsed / 3600000, elapsed / 60000 % 60, elapsed / 1000 % 60)));
                ((RecordingTask) host).postDelayed(this, 1000);
                break;
            case 3:
                try {
                    // This blocks the calling thread for 30 seconds, so this kind has to run off
                    // the main thread; on interrupt the flag is restored and no result is posted.
                    Thread.sleep(30000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
                StateListener4 listener = (StateListener4) state;
                // The failure is reported only if the verification started at startTime is still
                // pending, so a result that arrived during the sleep takes precedence.
                if (DeviceInfo2.isStillPending(listener, startTime)) {
                    Activity activity = (Activity) host;
                    if (activity != null) {
                        activity.runOnUiThread(new VerificationResultRunnable(activity, listener, false, false, "会员功能验证超时，请稍后重试"));
                    }
                }
                break;
            case 0:
                AppInfoTask task = (AppInfoTask) state;
                Activity activity = task.activity;
                // The requestId check discards the result of an older manual check once a newer
                // one has advanced manualCheckCounter.
                if (ReleaseChecker.isActivityAlive(activity) && task.requestId == ReleaseChecker.manualCheckCounter.get()) {
                    AnimationSet info = (AnimationSet) host;
                    // When info.startDelay does not exceed startTime, only a toast is shown and no
                    // dialog is built.
                    if (info.startDelay <= startTime) {
                        Toast.makeText(activity, "已是最新版", Toast.LENGTH_SHORT).show();
                        break;
                    } else {
                        if (ReleaseChecker.isActivityAlive(activity)) {
                            // Any update dialog still showing is closed first, so only one prompt
                            // is on screen.
                            if (ReleaseChecker.updateCallback != null && ((Dialog) ReleaseChecker.updateCallback.activeDialog) != null && ((Dialog) ReleaseChecker.updateCallback.activeDialog).isShowing()) {
                                ReleaseChecker.updateCallback.close();
                            }
                            UpdatePromptDialog dialog = new UpdatePromptDialog(2);
                            // The dialog is stored and registered with the activity only when
                            // showUpdateDialog reports that it was shown.
                            if (dialog.showUpdateDialog(activity, new AnimationSet(info.startDelay, (String) info.items, (String) info.interpolator, (String) info.gate, (String) info.updateListener, info.running, 1), new NotchBinding(activity, 15, dialog))) {
                                ReleaseChecker.updateCallback = dialog;
                                ActivityResources.addResource(activity, dialog);
                            }
                        }
                        break;
                    }
                }
                break;
            case 1:
                Activity targetActivity = ActivityDialogs.resolveActivity((Activity) host);
                if (targetActivity != null) {
                    long timeout = this.startTime;
                    TaskRunnable4 action = new TaskRunnable4(this, 26, targetActivity);
                    // The sequence check and the action both run while holding stateLock, so
                    // sequence cannot change between the match and the action; a startTime of 0 or
                    // less never matches.
                    synchronized (Preconditions.stateLock) {
                        if (timeout > 0 && timeout == Preconditions.sequence) {
                            action.run();
                            return;
                        }
                    }
                    // Without a matching sequence, the paid sync is flagged and the pending ticket
                    // is resumed instead.
                    MembershipPayment.paidSyncRequested.set(true);
                    MembershipPayment.resumePendingTicket();
                }
                break;
            default:
                try {
                    String deviceId = DeviceIdentity.getDeviceIdentity((Context) host);
                    JSONObject request = new JSONObject()
                            .put("deviceId", deviceId)
                            .put("deviceName", Build.MANUFACTURER + " " + Build.MODEL)
                            .put("deviceModel", Build.MODEL)
                            .put("deviceBrand", Build.BRAND)
                            .put("osName", "Android")
                            .put("osVersion", Build.VERSION.RELEASE)
                            .put("appVersionName", Membership.getVersionName((Context) host))
                            .put("appVersionCode", Membership.getVersionCode((Context) host));
                    // This is a network call on the running thread; its failures, like the
                    // validation below, land in the catch block.
                    JSONObject session = AppSupport.requestWithSession((Context) host, "POST", "/api/v1/account/wechat/session", request);
                    String ticket = session.optString("ticket", "");
                    String launchUrl = session.optString("launchUrl", "");
                    String qrUrl = ActivityStack.normalizeUrl(session.optString("qrUrl", ""));
                    long expiresAt = ActivityStack.parseUtcTime(session.optString("expiresAt", ""));
                    if (ticket.isEmpty() || !launchUrl.startsWith("weixin://")) {
                        throw new Exception("微信登录链接无效");
                    }
                    // The counter is checked once here and again inside stateLock, so a stale
                    // response cannot overwrite the session of a login started later.
                    if (this.startTime != ActivityStack.verifyCounter.get()) return;
                    boolean saved;
                    synchronized (ActivityStack.stateLock) {
                        if (this.startTime != ActivityStack.verifyCounter.get()) return;
                        // commit writes synchronously and returns whether it succeeded; a missing
                        // or non-positive expiresAt falls back to 60 seconds from now.
                        saved = ((Context) host).getApplicationContext().getSharedPreferences("cook_online_membership", 0).edit()
                                .putString("wechat_login_ticket", ticket)
                                .putString("wechat_login_device_id", deviceId)
                                .putString("wechat_login_launch_url", launchUrl)
                                .putString("wechat_login_qr_url", qrUrl)
                                .putLong("wechat_login_expires_at", expiresAt > 0 ? expiresAt : System.currentTimeMillis() + 60000)
                                .commit();
                    }
                    if (!saved) throw new Exception("微信登录会话保存失败");
                    // Nothing is posted when the weak reference no longer resolves to an activity.
                    Activity dialogActivity = ActivityStack.resolveActivity((WeakReference) state);
                    if (dialogActivity != null) {
                        WeakReference weak = new WeakReference<>(dialogActivity);
                        dialogActivity.runOnUiThread(new WeChatLoginRunnable(this, weak, ticket, deviceId, launchUrl, qrUrl));
                    }
                } catch (Exception e) {
                    // Errors are shown only for the request that is still current.
                    if (this.startTime == ActivityStack.verifyCounter.get()) {
                        Activity dialogActivity = ActivityStack.resolveActivity((WeakReference) state);
                        if (dialogActivity != null) Membership.showError(dialogActivity, e);
                    }
                } finally {
                    // finally also runs after the early stale returns, but resuming is cleared
                    // only while this request is still the current one.
                    if (this.startTime == ActivityStack.verifyCounter.get()) ActivityStack.resuming.set(false);
                }
                break;
        }
    }
}
