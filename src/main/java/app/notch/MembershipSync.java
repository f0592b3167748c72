/*
 * Starts a background sync thread at most once per process: the first call with a non-null context
 * flips the shared started flag, and every later call returns at once.
 */
package app.notch;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MembershipSync {
    public static final AtomicBoolean started = new AtomicBoolean();

    public static void startSync(Context context) {
        if (context == null) return;
        // compareAndSet lets only one caller through, even when several threads call at the same
        // moment.
        if (!started.compareAndSet(false, true)) return;
        Context appContext = context.getApplicationContext();
        CookLauncherUtils.requireNonNull(appContext);
        new Thread(new TaskRunnable4(
                appContext, context, false, 13),
                "cook-membership-server-sync").start();
    }
}
