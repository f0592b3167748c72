/*
 * Process-wide LifecycleOwner reached through the single INSTANCE. Its registry gets ON_RESUME the
 * first time an activity resumes, and later resumes that bring the count back to one cancel a
 * pending stopTask instead.
 */
package app.notch;

import android.os.Handler;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

public final class AppLifecycleOwner implements LifecycleOwner {

    public static final AppLifecycleOwner INSTANCE = new AppLifecycleOwner();

    public final androidx.lifecycle.LifecycleRegistry registry = new androidx.lifecycle.LifecycleRegistry(this);
    public final DispatchRunnable stopTask = new DispatchRunnable(this, 2);
    public final ConfigSource delayedTask = new ConfigSource(this, 13);
    public boolean firstResume = true;
    public boolean pendingStop = true;
    public int visibleCount;
    public int resumedCount;
    public Handler stopHandler;

    /**
     * Only the step of resumedCount from 0 to 1 does anything. A later first resume needs
     * stopHandler to be set already, which Preconditions.requireNonNull checks.
     */
    public final void onActivityResumed() {
        int count = resumedCount + 1;
        resumedCount = count;
        if (count != 1) {
            return;
        }
        if (firstResume) {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
            firstResume = false;
        } else {
            Handler handler = stopHandler;
            Preconditions.requireNonNull(handler);
            handler.removeCallbacks(stopTask);
        }
    }

    @Override
    public final androidx.lifecycle.LifecycleRegistry getLifecycle() {
        return registry;
    }
}
