package app.notch;

import android.app.Activity;

import java.util.function.BooleanSupplier;

/** Lets a prompt show only while its activity is still alive. */
public final class ActivityPromptCallback implements BooleanSupplier {
    public final Activity activity;

    public ActivityPromptCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean getAsBoolean() {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
