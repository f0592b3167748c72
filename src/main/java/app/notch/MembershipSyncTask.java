/*
 * Polls the membership endpoint on a background thread until a paid but unsynced ticket shows an
 * active membership, then notifies the host screen on its UI thread. Each round first checks that
 * the saved pending ticket still matches, is in the paid_pending_sync state and that the device
 * binding holds; otherwise the task stops quietly. After 12 failed rounds it posts an action to
 * the host activity instead. On every exit it clears MembershipPayment.paidSyncRunning, and if
 * another sync was requested meanwhile it resumes the pending ticket.
 */
package app.notch;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class MembershipSyncTask implements Runnable {
  public final Context context;

  public final String pendingTicket;

  public final String ticketToken;

  public final Activity activity;

  public final String source;

  public MembershipSyncTask(Context context, String pendingTicket, String ticketToken, Activity activity, String source) {
    this.context = context;
    this.pendingTicket = pendingTicket;
    this.ticketToken = ticketToken;
    this.activity = activity;
    this.source = source;
  }

  @Override
  public final void run() {
    String pendingTicket = this.pendingTicket;
    Context context = this.context;

    try {
      AtomicBoolean lock = PaymentCoordinator.lock;
      SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("cook_online_membership", 0);

      for (int attempt = 0; ; attempt++) {
        // Attempts 0 through 11 poll, so at most 12 requests are made before giving up.
        if (attempt >= 12) {
          Activity host = ActivityDialogs.resolveActivity(this.activity);
          if (host != null) {
            host.runOnUiThread(new ActivityAction(host, 1));
          }
          return;
        }

        if (!pendingTicket.equals(prefs.getString("pending_ticket", "")) || !"paid_pending_sync".equals(prefs.getString("pending_ticket_state", ""))) {
          return;
        }

        if (!PaymentCoordinator.isBoundToDevice(context, prefs)) {
          return;
        }

        try {
          AppSupport.getSessionToken(context);
          // The sequence is taken before the request and passed to applyMembershipIfCurrent with
          // the response.
          long sequence = Preconditions.nextSequence();
          JSONObject response = AppSupport.requestWithSession(context, "GET", "/api/v1/app/membership", (JSONObject)null);
          PaymentCoordinator.bindQueryToken(context, prefs, pendingTicket);
          if (!Preconditions.applyMembershipIfCurrent(context, response, sequence)) {
            // a newer response won; retry shortly without back-off
            try {
              Thread.sleep(750L);
              // This retry skips the back-off below but still counts as an attempt.
              continue;
            } catch (InterruptedException interrupted) {
              // Restores the interrupt flag before leaving; the finally block still runs.
              Thread.currentThread().interrupt();
              return;
            }
          }

          if (MembershipPayment.isMembershipActive(prefs, this.ticketToken)) {
            Activity host = ActivityDialogs.resolveActivity(this.activity);
            if (host == null) {
              // no screen to notify now; resume once the sync flag is released
              MembershipPayment.paidSyncRequested.set(true);
              return;
            }

            host.runOnUiThread(new DelayedTask5(this, host, sequence, 1));
            return;
          }
        } catch (Exception ignored) {
        }

        try {
          // The wait grows by 500 ms per attempt from 1000 ms and is capped at 5000 ms: attempt 0
          // waits 1000, attempt 3 waits 2500, attempt 8 and later wait 5000.
          Thread.sleep(Math.min(5000L, (long)attempt * 500L + 1000L));
        } catch (InterruptedException interrupted) {
          Thread.currentThread().interrupt();
          return;
        }
      }
    } finally {
      MembershipPayment.paidSyncRunning.set(false);
      if (MembershipPayment.paidSyncRequested.getAndSet(false)) {
        MembershipPayment.resumePendingTicket();
      }
    }
  }
}
