/*
 * Holds the state that two ChronometerTick tasks share for one chronometer display: the source,
 * three view slots, the options runnable, the last state, the start time and the running and
 * closed flags. Both tasks are built with this controller, as variants 0 and 1, and both are
 * posted on a handler bound to the main looper. cancelPending removes both tasks from that
 * handler. close does the same and also sets closed.
 */
package app.notch;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.telrevia.cook.R;

public final class ChronometerController implements AutoCloseable {
    public final Context context;
    public final NativeCallViews2 source;
    public final ConditionSupplier4 primaryView;
    public final ConditionSupplier4 secondaryView;
    public final ConditionSupplier4 tertiaryView;
    public final StateResetRunnable options;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts at -1, and cancelPending sets it back to -1. No state in the formatElapsed list uses
     * -1.
     */
    public int lastState = -1;
    /** elapsedRealtime of the first update after the last reset. */
    public long startTime;
    public boolean running;
    public boolean closed;
    public final ChronometerTick tickTask = new ChronometerTick(this, 0);
    public final ChronometerTick updateTask = new ChronometerTick(this, 1);

    public ChronometerController(Context context,
                          NativeCallViews2 source,
                          ConditionSupplier4 primaryView,
                          ConditionSupplier4 secondaryView,
                          ConditionSupplier4 tertiaryView,
                          StateResetRunnable options) {
        this.context = context;
        this.source = source;
        this.primaryView = primaryView;
        this.secondaryView = secondaryView;
        this.tertiaryView = tertiaryView;
        this.options = options;
    }

    /** The "ongoing" text for states 1, 3, 6, 8, 9 and (up to API 31) 4; "00:00" otherwise. */
    public static String formatElapsed(Context context, int state) {
        // Example: state 4 gives the ongoing text on API 31 (S) or lower and "00:00" on API 32 and
        // above. State 2 gives "00:00" on every API level.
        if (state == 1 || state == 9 || state == 6 || state == 3 || state == 8 ||
                (state == 4 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.S)) {
            return context.getString(R.string.ongoing);
        }
        return "00:00";
    }

    public final void cancelPending() {
        running = false;
        lastState = -1;
        // Removing both callbacks drops any posted tick that has not started yet. A tick that is
        // already running is not interrupted.
        handler.removeCallbacks(updateTask);
        handler.removeCallbacks(tickTask);
    }

    @Override
    public final void close() {
        // Only close sets closed. cancelPending on its own clears only running and lastState.
        closed = true;
        cancelPending();
    }
}
