/*
 * Runs one of four UI actions on an Activity, picked by the action code. Code 0 reads a pending
 * payment ticket from preferences under a shared lock and clears its launch-pending flag. It then
 * tries the launch URL and falls back to a QR view; if neither opens, it sets the flag again so a
 * later run can retry. Code 1 shows a toast, code 2 refreshes edition status and banners, and any
 * other code shows a toast, refreshes account status and posts a follow-up task after 600 ms.
 */
package app.notch;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.Toast;

import cook.ios27.CookWechatPaymentBridge;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ActivityAction implements Runnable {

    public final int action;

    public final Activity context;

    public ActivityAction(Activity activity, int i) {
        this.action = i;
        this.context = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SharedPreferences sp;
        String ticket;
        String launchUrl;
        String qrUrl;
        String cardLabel;
        // Each case leaves the switch through break, so the early breaks inside case 0 skip the
        // launch entirely when there is no ticket, the flag is off, the launch URL is empty or the
        // commit fails.
        switch (this.action) {

            case 0:
                Activity realContext = ActivityDialogs.resolveActivity(this.context);

                if (realContext != null) {

                    AtomicBoolean syncFlag = PaymentCoordinator.lock;
                    sp = realContext.getApplicationContext().getSharedPreferences("cook_online_membership", 0);

                    Object ticketLock = PaymentCoordinator.lock2;

                    // Reading the ticket and clearing its flag happen in one critical section, so
                    // the check and the clear are atomic for any other code that holds lock2.
                    synchronized (ticketLock) {
                        ticket = sp.getString("pending_ticket", "");

                        if (!ticket.isEmpty() && sp.getBoolean("pending_ticket_launch_pending", false)) {

                            launchUrl = sp.getString("pending_ticket_launch_url", "");
                            qrUrl = sp.getString("pending_ticket_qr_url", "");
                            cardLabel = sp.getString("pending_ticket_product_name", "");

                            if (!launchUrl.isEmpty()) {

                                SharedPreferences.Editor editor = sp.edit();

                                // The pending flag is cleared before launching so the ticket is opened only once.
                                if (!editor.putBoolean("pending_ticket_launch_pending", false).commit()) {
                                    break;
                                }
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    }

                    // The launch runs after the lock is released, so lock2 is not held during the
                    // UI call.
                    boolean launched = ActivityStack.openWechat(realContext, launchUrl);

                    // When the launch fails but a QR URL exists, the QR fallback counts as a
                    // successful launch and the flag stays cleared.
                    if (!launched && !qrUrl.isEmpty()) {

                        if (cardLabel.isEmpty()) {
                            cardLabel = "请使用微信扫码";
                        }

                        CookWechatPaymentBridge.showQrFallback(realContext, qrUrl, cardLabel);
                        launched = true;

                    }

                    if (!launched) {
                        // The flag is set again only if the stored ticket still equals the one
                        // read earlier; a ticket that replaced it in the meantime keeps its own
                        // flag.
                        synchronized (ticketLock) {
                            String current = sp.getString("pending_ticket", "");

                            if (ticket.equals(current)) {
                                sp.edit().putBoolean("pending_ticket_launch_pending", true).commit();
                            }
                        }
                    }
                }
                break;

            case 1:
                Activity context = this.context;

                if (ActivityDialogs.isActivityAlive(context)) {
                    Toast.makeText(context, "支付已确认，会员权益将在联网后继续同步", 1).show();
                }
                break;

            case 2:
                if (!this.context.isFinishing()) {
                    PaymentDialog.refreshEditionStatus(this.context);
                    MembershipBannerUpdater.updateTreatUsBanners(this.context);
                }
                break;

            default:
                Activity activity = this.context;
                if (Membership.isActivityAlive(activity)) {
                    Toast.makeText(activity, "微信登录成功，会员状态已同步", 1).show();
                    Membership.refreshAccountStatus(activity);
                    // Posting to the decor view runs the follow-up on the UI thread 600 ms later.
                    activity.getWindow().getDecorView().postDelayed(new MultiTaskRunnable(this, 14), 600L);
                }
                break;
        }
    }
}
