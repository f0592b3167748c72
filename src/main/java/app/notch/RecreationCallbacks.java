package app.notch;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Watches the activity being recreated. If it is destroyed before it ever started again, the
 * pending stop of the old instance is queued at the front of the main queue when it pauses, so
 * the framework does not stop the new one.
 */
public final class RecreationCallbacks implements Application.ActivityLifecycleCallbacks {
    /** Token of the activity being recreated; set from the main thread just after registering. */
    public Object recreatingToken;
    public Activity activity;
    public final int recordedHash;
    public boolean started;
    public boolean destroyed;
    public boolean stopQueued;

    public RecreationCallbacks(Activity activity) {
        this.activity = activity;
        this.recordedHash = activity.hashCode();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (this.activity == activity) {
            started = true;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (destroyed && !stopQueued && !started && queueStopIfNeeded(activity)) {
            stopQueued = true;
            recreatingToken = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (this.activity == activity) {
            this.activity = null;
            destroyed = true;
        }
    }

    /** Queues the stop only for the same token and the same instance hash; false otherwise. */
    public boolean queueStopIfNeeded(Activity paused) {
        try {
            Object token = RecreateReflection.tokenField.get(paused);
            if (token != recreatingToken || paused.hashCode() != recordedHash) {
                return false;
            }
            Object activityThread = RecreateReflection.mainThreadField.get(paused);
            RecreateReflection.mainHandler.postAtFrontOfQueue(new TaskRunnable4(activityThread, token, false, 3));
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
