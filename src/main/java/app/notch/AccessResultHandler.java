package app.notch;

import java.util.function.Consumer;

/**
 * The answer of the call-access check (kind 7, NativeCallSession.evaluateCallAccess): access
 * granted continues with next; refused ends the call task without showing anything. force is
 * what the caller asked the check with.
 */
public final class AccessResultHandler implements Consumer {
    public final int kind;
    public final NativeCallSession session;
    public final WeatherCallTask task;
    public final Runnable next;
    public final boolean force;

    public AccessResultHandler(int kind, NativeCallSession session, WeatherCallTask task, Runnable next, boolean force) {
        this.kind = kind;
        this.session = session;
        this.task = task;
        this.next = next;
        this.force = force;
    }

    @Override
    public void accept(Object value) {
        NativeCallSession.ensureMainThread();
        if (Boolean.TRUE.equals(value)) {
            next.run();
        } else {
            task.finish(null);
        }
    }
}
