package app.notch;

import android.app.Activity;
import android.widget.Toast;

/**
 * Kind 1 runs the pending payment check on its own thread for the ticket in text; every other
 * kind shows text as a toast on the UI thread (0 short, 2 and 3 long: payment results and errors).
 */
public final class ToastRunnable implements Runnable {
    public final Activity activity;
    public final String text;
    public final int kind;

    public ToastRunnable(Activity activity, String text, int kind) {
        this.activity = activity;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                return;
            case 1:
                try {
                    MembershipPayment.pollPaymentStatus(activity, text);
                } finally {
                    MembershipPayment.resumeRunning.set(false);
                    // a resume asked for while this check ran starts a new one from the UI thread
                    if (MembershipPayment.resumeRequested.getAndSet(false)) {
                        activity.runOnUiThread(() -> MembershipPayment.resumePendingPayment(activity));
                    }
                }
                return;
            default:
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
        }
    }
}
