/*
 * Ties one dialed number and its contact activity to a caller lease, places the call at most once,
 * and retires the lease at most once. placeCall checks the lease, the activity and the chosen
 * subscription before dialing, then hands the outcome to the stored callback. retire detaches the
 * lease from both owner slots, finishes the activity and reports the cause. The callback is
 * cleared before each invocation, so it fires at most once across placeCall and retire.
 */
package app.notch;

import android.app.Activity;
import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.util.Log;

import cook.feature.calls.ui.CookQuickContactActivity;

import java.util.List;
import java.util.concurrent.CancellationException;

/**
 * One call attempt; active only while unretired and held as both owner.currentLease and
 * QuickContactCaller.activeLease. Every method requires the owner thread.
 */
public final class ContactLease implements Cancelable {
    public final QuickContactCaller owner;
    public final long lease;
    public final String number;
    public CookQuickContactActivity activity;
    public ResultCallback5 callback;
    /**
     * Set before dialing and never reset, so a lease can place only one call.
     */
    public boolean placing;
    public boolean retired;

    public ContactLease(QuickContactCaller owner, long lease, String number,
                        ResultCallback5 callback) {
        this.owner = owner;
        this.lease = lease;
        this.number = number;
        this.callback = callback;
    }

    /**
     * All four checks must hold. Replacing either the owner's lease or the static lease, or the
     * owner becoming unavailable, deactivates this lease without retiring it.
     */
    public final boolean isActive() {
        QuickContactCaller.ensureOwnerThread();
        return !retired && owner.currentLease == this
                && QuickContactCaller.activeLease == this && owner.isAvailable();
    }

    public final void placeCall(Context activity,
                                List<SubscriptionInfo> mSubInfoList,
                                Integer selectedSubscriptionId) {
        QuickContactCaller.ensureOwnerThread();
        // Rejected attempts throw before placing is set and leave the callback untouched.
        if (!isActive() || placing)
            throw new CancellationException("Contact lease consumed/released");
        Activity current = this.activity;
        // When an activity is bound, the passed context must be that same instance, and that
        // instance must be neither finishing nor destroyed.
        if (current != null && (activity != current
                || current.isFinishing() || this.activity.isDestroyed()))
            throw new CancellationException("Contact Activity released");
        // A null selection skips validation. Otherwise the id must match a non-null row in
        // mSubInfoList, so a selection with a null or empty list is rejected.
        if (selectedSubscriptionId != null) {
            boolean matches = false;
            if (mSubInfoList != null) {
                for (SubscriptionInfo subscription : mSubInfoList) {
                    if (subscription != null && subscription
                            .getSubscriptionId() == selectedSubscriptionId) {
                        matches = true;
                        break;
                    }
                }
            }
            if (!matches)
                throw new IllegalArgumentException(
                        "Selection is not from the actual subscription rows");
        }
        placing = true;
        try {
            int result = QuickContactCaller.placeCallForSelection(
                    activity, number, mSubInfoList, selectedSubscriptionId);
            // Maps the caller's numeric outcome to a log name; any unlisted code, including 0,
            // logs as the text null.
            String resultName = switch (result) {
                case 1 -> "IGNORED_NO_PERMISSION";
                case 2 -> "IGNORED_NO_SUBSCRIPTION";
                case 3 -> "IGNORED_PLACE_CALL_EXCEPTION";
                case 4 -> "IGNORED_FALLBACK_EXCEPTION";
                case 5 -> "PLACE_CALL_RETURNED_DISPATCH_ONLY";
                case 6 -> "ACTION_CALL_RETURNED_DISPATCH_ONLY";
                default -> "null";
            };
            Log.i("CookQuickContact", new StringBuilder()
                    .append(resultName).append(" lease=")
                    .append(lease).toString());
            // Every outcome that returns normally, including the ignored ones, reports to the
            // callback with no error.
            ResultCallback5 finish = callback;
            callback = null;
            if (finish != null) finish.onResult(null, null);
        } catch (Exception e) {
            ResultCallback5 finish = callback;
            callback = null;
            if (finish != null) finish.onResult(null, e);
            throw e instanceof RuntimeException r
                    ? r : new IllegalStateException(e);
        }
    }

    public final void retire(Exception completionCause) {
        QuickContactCaller.ensureOwnerThread();
        // Later calls return without touching any state or the callback.
        if (retired) return;
        retired = true;
        if (owner.currentLease == this) owner.currentLease = null;
        if (QuickContactCaller.activeLease == this) {
            QuickContactCaller.activeLease = null;
            // The SIM dialog flag is reset only when this lease held the static slot.
            QuickContactCaller.simDialogShown = false;
        }
        // The field is cleared before finishing, so the activity is released even if
        // finishActivity throws.
        var finishing = activity;
        activity = null;
        if (finishing != null)
            try {
                finishing.finishActivity();
            } catch (Exception e) {
                Log.e("CookQuickContact", "Activity retirement failed", e);
                // A finishing failure becomes the cause, or is attached as suppressed to an
                // existing cause, so the callback still sees it.
                if (completionCause == null) completionCause = e;
                else completionCause.addSuppressed(e);
            }
        var finish = callback;
        callback = null;
        if (finish != null) {
            finish.onResult(null, completionCause);
        }
    }

    /**
     * Cancelling retires the lease and reports a CancellationException as the cause.
     */
    @Override
    public final void cancel() {
        retire(new CancellationException("Contact action replaced/released"));
    }
}
