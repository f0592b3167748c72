package cook.ios27;

import android.app.Activity;
import android.widget.Toast;

import app.notch.ActivityAction;
import app.notch.ActivityDialogs;
import app.notch.ConfettiClickListener;
import app.notch.PaymentCoordinator;

/**
 * The payment session steps of the membership screen, on the same pieces the WeChat payment bridge
 * uses: the creation lock, the pending ticket, the launch handoff, and the notices shown after a
 * confirmed payment. Nothing here grants a membership; the server's confirmation does.
 */
public final class CookPaymentSuccess {
    private CookPaymentSuccess() {
    }

    /**
     * Takes the session-creation lock (after the integrity check); false when the check fails or
     * another creation is running. A true result must be followed by finishSessionCreation.
     */
    static boolean beginSessionCreation(Activity activity) {
        if (!CookAppIntegrity.enforce(activity)) return false;
        ActivityDialogs.setActiveActivity(activity);
        if (!PaymentCoordinator.lock.compareAndSet(false, true)) return false;
        Toast.makeText(activity, "正在创建微信支付会话", Toast.LENGTH_SHORT).show();
        return true;
    }

    static void finishSessionCreation() {
        PaymentCoordinator.lock.set(false);
    }

    /** Stores the launch as the pending ticket; false while another recorded order is being confirmed. */
    static boolean recordLaunch(Activity activity, String ticket, String productId, String statusUrl, String expiresAt,
            String productKind, String launchUrl, String qrUrl, String productName) {
        return PaymentCoordinator.savePendingTicket(activity, ticket, productId, statusUrl, expiresAt, productKind,
                launchUrl, qrUrl, productName);
    }

    /** Opens the pending ticket's WeChat launch from the newest live activity. */
    static void handoffPendingLaunch(Activity activity) {
        new ActivityAction(activity, 0).run();
    }

    static Activity latestAliveActivity(Activity fallback) {
        return ActivityDialogs.resolveActivity(fallback);
    }

    /** Plays the one-shot confetti overlay over the activity's content. */
    static void playConfetti(Activity activity) {
        new ConfettiClickListener(activity, true).onClick(null);
    }

    /** The notice a permanent member gets instead of the plans dialog. */
    static void showPermanentVipNotice(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            ActivityDialogs.showPlanDialog(activity, "永久VIP会员", "您已经是尊贵的 VIP\n无需再升级", true);
        }
    }
}
