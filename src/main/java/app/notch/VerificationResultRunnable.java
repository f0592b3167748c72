package app.notch;

import android.app.Activity;

/** Hands an online membership check's result to its listener on the UI thread, while the screen is still alive. */
public final class VerificationResultRunnable implements Runnable {
    public final Activity activity;
    public final StateListener4 listener;
    public final boolean allowed;
    public final boolean confirmed;
    public final String message;

    public VerificationResultRunnable(Activity activity, StateListener4 listener, boolean allowed, boolean confirmed, String message) {
        this.activity = activity;
        this.listener = listener;
        this.allowed = allowed;
        this.confirmed = confirmed;
        this.message = message;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        listener.onStateChanged(allowed, confirmed, message);
    }
}
