/*
 * Holds a target and five untyped arguments, and kind decides how they are cast and used. Kinds 0
 * and 1 both forward the arguments unchanged to the target session's processNotification. Any
 * other kind uses the target as a lock and delivers one result to a callback, unless a shared
 * completion flag is already set. The casts are unchecked, so the argument order at construction
 * must match the branch.
 */
package app.notch;

import android.service.notification.StatusBarNotification;

import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;

/**
 * Runs one of several deferred dispatches, selected by kind.
 */
public final class DispatchTask6 implements Runnable {

    public final int kind;
    public final Object target;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    public DispatchTask6(Object target, Object first, Object second, Object third, Object fourth,
            Object fifth, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override
    public void run() {
        switch (kind) {
        case 0:
            ((NativeCallSession) target).processNotification((WeatherCallTask) first, (StatusBarNotification) second,
                    (String) third, (String) fourth, (NotificationRunnable2) fifth);
            break;
        case 1:
            ((NativeCallSession) target).processNotification((WeatherCallTask) first, (StatusBarNotification) second,
                    (String) third, (String) fourth, (NotificationRunnable2) fifth);
            break;
        default:
            // Default branch: completed[0] is read under the lock, and when it is true nothing is
            // reported.
            Object lock = target;
            boolean[] completed = (boolean[]) first;
            ResultCallback12 callback = (ResultCallback12) second;
            Boolean result = (Boolean) third;
            BooleanSupplier valid = (BooleanSupplier) fourth;
            Exception fallbackError = (Exception) fifth;
            synchronized (lock) {
                if (!completed[0]) {
                    // When valid returns false, the callback gets a CancellationException in place
                    // of fallbackError; the result value is passed either way.
                    Exception reportedError = valid.getAsBoolean() ? fallbackError
                            : new CancellationException("Music source retired");
                    callback.onResult(result, reportedError);
                }
            }
            break;
        }
    }
}
