package app.notch;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** Weak hold on the activity an account dialog was opened from; a finished activity can still be collected. */
public final class ActivityReference extends WeakReference<Activity> {
    public ActivityReference(Activity activity) {
        super(activity);
    }
}
