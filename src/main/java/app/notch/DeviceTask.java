package app.notch;

import android.bluetooth.BluetoothDevice;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

/**
 * Background work whose result is handed back on the main thread, and only while the work is still
 * current: for a Bluetooth session, while its session id and device still match; for a download
 * step, while the step is active and this is still its task.
 */
public final class DeviceTask extends FutureTask<Object> {
    public final BluetoothSession session;
    public final CancellableTask2 step;
    public final long token;
    public final BluetoothDevice device;
    public final Consumer result;
    public final Consumer error;

    public DeviceTask(BluetoothSession session, Callable<Object> work, long idTag, BluetoothDevice device, Consumer result) {
        super(work);
        this.session = session;
        this.step = null;
        this.token = idTag;
        this.device = device;
        this.result = result;
        this.error = null;
    }

    public DeviceTask(CancellableTask2 step, Callable work, long sequence, Consumer result, Consumer error) {
        super(work);
        this.session = null;
        this.step = step;
        this.token = sequence;
        this.device = null;
        this.result = result;
        this.error = error;
    }

    @Override
    protected void done() {
        // A cancelled task reports nothing.
        if (isCancelled()) {
            return;
        }
        if (session != null) {
            session.mainHandler.post(this::deliverToSession);
        } else {
            // Done runs on the worker thread; the step is run on the main thread.
            step.post(this::deliverToStep);
        }
    }

    private void deliverToSession() {
        if (session.pendingConnect == this) {
            session.pendingConnect = null;
        }
        if (!session.isSessionValid(token, device)) {
            return;
        }
        deliver(session::reportError);
    }

    private void deliverToStep() {
        // A newer task or an abort has moved the sequence on.
        if (step.task != this || step.sequence != token) {
            return;
        }
        step.task = null;
        deliver(error);
    }

    /** Hands the result to result, or the failure (unwrapped from the future) to onError. */
    private void deliver(Consumer<Exception> onError) {
        Object value;
        try {
            value = get();
        } catch (ExecutionException | InterruptedException | CancellationException e) {
            Throwable cause = e instanceof ExecutionException ? e.getCause() : e;
            onError.accept(cause instanceof Exception ? (Exception) cause : new ExecutionException(cause));
            return;
        }
        result.accept(value);
    }
}
