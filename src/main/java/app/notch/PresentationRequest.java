/*
 * Decides, once, whether a presentation may go ahead, replying through ResultCallback12 with a
 * ServiceConfig, false, or a CancellationException. The constructor snapshots the editor commit
 * counter, the handoff generation and the active accessibility service; isValid compares them on
 * each step, so any change turns the request into an abort. schedule either resolves at once from
 * settings and feature 2 or starts a SettingsHelper request bounded by the deadline. abort and
 * resolve both set finished, leave CallHandoff.pending, drop the abort task and cancel any pending
 * request.
 */
package app.notch;

import android.content.Context;
import android.os.SystemClock;

import com.zentenix.notchscreenview.service.MyAccesibilityService;

import java.lang.ref.WeakReference;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicLongArray;

public final class PresentationRequest implements Cancelable{
    public final long commitSnapshot;
    public final long generationSnapshot;
    /**
     * Weak, so the request does not keep the service alive; a collected service makes isValid
     * false.
     */
    public final WeakReference serviceRef;
    public final Context context;
    /**
     * Absolute time on the elapsedRealtime clock.
     */
    public final long deadline;
    public final ValidityToken validity;
    public final ConditionCheck3 condition;
    public final DelayedRequestRunnable abortTask;
    public TimedRequest pendingRequest;
    public final ResultCallback12 callback;

    /**
     * Volatile so a cancel from another thread is seen by isValid.
     */
    public volatile boolean cancelled;
    public boolean finished;
    public boolean settled;

    public PresentationRequest(Context context, long deadline, ValidityToken checker, ConditionCheck3 condition,
                        ResultCallback12 baka3){
        AtomicLongArray baka = SettingsHelper.counters;
        long commitVal = EditorCommit.COMMIT_COUNTER.get();
        commitSnapshot = commitVal;
        long l = CallHandoff.generation.get();
        generationSnapshot = l;
        serviceRef = new WeakReference(MyAccesibilityService.activeInstance());
        abortTask = new DelayedRequestRunnable(this, 0);
        this.context = context.getApplicationContext();
        this.deadline = deadline;
        validity = checker;
        this.condition = condition;
        callback = baka3;
    }

    public final void schedule() {
        if (!isValid()) {
            abort();
            return;
        }
        // The VoIP setting, default true, is read only when a store exists; a disabled setting
        // gives a false result.
        boolean hasStore = SettingsHelper.hasStore();
        Context ctx = context;
        if (hasStore) {
            validity.getClass();
            if (!SettingsHelper.readBoolean(ctx, "key_voip_call_enable", true)) {
                resolve(false);
                return;
            }
        }
        if (SettingsHelper.checkFeature(ctx, 2)) {
            resolve(true);
            return;
        }
        // Both outcomes of the feature request go to FeatureRequestCallback instances; the timeout
        // is the time left, so deadline 5000 at now 3800 gives 1200 ms.
        FeatureRequestCallback baka = new FeatureRequestCallback(this);
        FeatureRequestCallback baka2 = new FeatureRequestCallback(this);
        long baka3 = SystemClock.elapsedRealtime();
        pendingRequest = SettingsHelper.request(ctx, baka, baka2, deadline - baka3);
    }

    public final void abort(){
        // Later calls, including calls after resolve, do nothing.
        if(finished){return;}else{finished = true;}
        CallHandoff.pending.remove(this);
        CallHandoff.mainHandler.removeCallbacks(abortTask);
        TimedRequest handoff = pendingRequest;
        if(handoff != null){pendingRequest = null;handoff.cancel();}
        CancellationException err = new CancellationException("Presentation request is no longer current");
        callback.onResult(null, err);
    }

    // Still current only while unfinished, before the deadline and with the same counters and service instance as at creation.
    public final boolean isValid(){
        boolean baka2;
        try{
            // A commit snapshot with its low bit set is invalid, so 5 fails while 4 can pass; any
            // exception from these checks also counts as invalid.
            if (finished || cancelled || SystemClock.elapsedRealtime() >= deadline || ((1L & commitSnapshot) != 0L) || commitSnapshot != EditorCommit.COMMIT_COUNTER.get() || generationSnapshot != CallHandoff.generation.get() || serviceRef.get() == null || serviceRef.get() != MyAccesibilityService.activeInstance() || !condition.getAsBoolean() || !validity.isValid()){
                baka2 = false;
            }else{
                baka2 = true;
            }
        }catch (Throwable baka){
            baka2 = false;
        }
        return baka2;
    }

    @Override
    public final void cancel(){
        // Only sets the flag and posts to the main handler; the callback is not invoked on this
        // thread.
        cancelled = true;
        CallHandoff.mainHandler.post(new DelayedRequestRunnable(this, 0));
    }

    public final void resolve(boolean granted){
        // Because finished makes isValid false, a second resolve falls into abort, which returns
        // at once, so the callback fires once.
        if (!isValid()) {
            abort();
            return;
        }
        Object baka;
        if (granted) {
            // A grant is rechecked: ServiceConfig only when the VoIP setting and feature 2 both
            // still hold, else false.
            validity.getClass();
            Context ctx = context;
            if (SettingsHelper.readBoolean(ctx, "key_voip_call_enable", true) &&
                    SettingsHelper.checkFeature(ctx, 2))
                baka = new ServiceConfig(this);
            else
                baka = false;
        } else {
            baka = false;
        }
        finished = true;
        CallHandoff.pending.remove(this);
        CallHandoff.mainHandler.removeCallbacks(abortTask);
        TimedRequest baka2 = pendingRequest;
        if (baka2 != null) {
            pendingRequest = null;
            baka2.cancel();
        }
        callback.onResult(baka, null);
    }
}
