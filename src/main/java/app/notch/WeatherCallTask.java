/*
 * Tracks one chain of asynchronous steps owned by a NativeCallSession. The task adds itself to the
 * session's pendingTasks when built and removes itself in finish. submit runs each callable on the
 * host's single executor and keeps a cancel handle for it. runGuarded checks canRun before each
 * step and cancels the task once the session has moved on or a guard fails. finish acts once and
 * reports a null result plus the error, if any, to the callback.
 */
package app.notch;

import android.content.SharedPreferences;
import android.os.CancellationSignal;

import com.zentenix.notchscreenview.service.FloatingNotifService;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicLongArray;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

public final class WeatherCallTask implements Cancelable {
    public Cancelable pendingCall;
    public boolean finished;
    public long generation;
    public String cityName;
    public long cityVersion;
    public FloatingNotifService notifService;
    public boolean requiresCallCheck;
    public BooleanSupplier enabledCondition;
    public CallState requiredState;
    public final NativeCallSession session;
    public final long ownerSerial;
    public final long sessionGeneration;
    public final CancellationSignal cancellationSignal;
    public long lastCommitCount;
    public long lastCounter;
    public long lastVersion;
    public final ResultCallback12 callback;

    public WeatherCallTask(NativeCallSession session) {
        this(session, new CompletionCallback4(session, 4));
    }

    public WeatherCallTask(NativeCallSession session, ResultCallback12 callback) {
        this.session = session;
        this.ownerSerial = session.ownerSerial;
        this.sessionGeneration = session.generation;
        this.cancellationSignal = new CancellationSignal();
        // -1 means no settings snapshot was taken, which switches off the commit, counter and
        // revision check in canRun.
        this.lastCommitCount = -1L;
        this.lastCounter = -1L;
        this.lastVersion = -1L;
        this.callback = callback;
        session.pendingTasks.add(this);
    }

    public final void finish(Exception error) {
        if (this.finished) {
            return;
        }
        this.finished = true;
        // Bumping generation means any step submitted earlier carries a number that no longer
        // matches.
        this.generation++;
        this.session.pendingTasks.remove(this);
        Cancelable cancelable = this.pendingCall;
        this.pendingCall = null;
        // The in-flight call is cancelled only when finishing with an error. On a normal finish
        // the handle is simply dropped, and a failing cancel is merged into the reported error.
        if (error != null && cancelable != null) {
            try {
                cancelable.cancel();
            } catch (Exception exception) {
                error = NativeCallSession.mergeExceptions(error, exception);
            }
        }
        this.callback.onResult(null, error);
    }

    public final boolean canRun() {
        // Every guard returns false rather than throwing, so runGuarded turns a stale task into a
        // cancellation. Owner serial and session generation must still equal the values captured
        // at construction.
        if (this.finished || !this.session.isActive() || this.ownerSerial != this.session.ownerSerial || this.sessionGeneration != this.session.generation) {
            return false;
        }
        BooleanSupplier booleanSupplier = this.enabledCondition;
        // The call-state guard applies only when enabledCondition is set, and then requiredState
        // is compared with the session's state by identity.
        if (booleanSupplier != null && (this.session.callState != this.requiredState || !booleanSupplier.getAsBoolean())) {
            return false;
        }
        // With requiresCallCheck set, the task stops as soon as isCallEnabled is true in the
        // primary preferences.
        if (this.requiresCallCheck && ((SharedPreferences) this.session.host.prefs.primary).getBoolean("isCallEnabled", false)) {
            return false;
        }
        if (this.lastCommitCount >= 0L) {
            AtomicLongArray counters = SettingsHelper.counters;
            if (this.lastCommitCount != EditorCommit.COMMIT_COUNTER.get() || this.lastCounter != counters.get(2) || this.lastVersion != this.session.callStore.revision || !SettingsHelper.checkFeature(this.session.host.context, 2)) {
                return false;
            }
        }
        // With a city set, the session revision, the service instance and the service's tracking
        // of that city must all still match the captured values.
        return this.cityName == null || (this.cityVersion == this.session.revision && this.notifService == FloatingNotifService.instance && FloatingNotifService.isTracked(this.cityName));
    }

    public final void submit(Callable callable, Consumer consumer) {
        // Incremented before the future is built, so the future carries the new number. The
        // previous pendingCall handle is replaced without being cancelled.
        this.generation++;
        DelayedFutureTask futureTask = new DelayedFutureTask(this, callable, this.generation, consumer, 2);
        this.pendingCall = new CancelAction(futureTask, 4);
        this.session.host.singleExecutor.execute(futureTask);
    }

    @Override
    public final void cancel() {
        NativeCallSession.ensureMainThread();
        if (this.finished) {
            return;
        }
        // Failures while cancelling are merged into this one exception. pendingCall is cleared
        // before finish, so finish does not cancel it a second time.
        Exception exception = new CancellationException("Native call task cancelled");
        Cancelable cancelable = this.pendingCall;
        this.pendingCall = null;
        try {
            this.cancellationSignal.cancel();
        } catch (Exception cancellationException) {
            exception = NativeCallSession.mergeExceptions(exception, cancellationException);
        }
        if (cancelable != null) {
            try {
                cancelable.cancel();
            } catch (Exception cancelException) {
                exception = NativeCallSession.mergeExceptions(exception, cancelException);
            }
        }
        this.finish(exception);
    }

    public final void runGuarded(Runnable runnable) {
        if (!this.canRun()) {
            this.cancel();
            return;
        }
        try {
            runnable.run();
        } catch (Exception error) {
            this.finish(error);
        }
    }
}
