package app.notch;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Decides whether the call island may be presented for the current call: holds the access window
 * of the last checked call and the presentation tasks still waiting on it. Any change of the call
 * state, the caller number or the call preferences bumps the revision and dismisses the waiting
 * tasks.
 */
public final class CallStore implements AutoCloseable {
    public final NativeScene scene;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Mode 0 refreshes this store on the call and island preference keys. */
    public final PrefsChangeListener2 prefsListener = new PrefsChangeListener2(this, 0);
    public final LinkedHashSet<CallPresentationTask> pending = new LinkedHashSet<>();
    public boolean listenersRegistered;
    public volatile boolean disposed;
    public long revision;
    // The access window: the call, counters and revision it was opened for, and its end.
    public ParsedRecord lastState;
    public long serial;
    public long generation;
    public long sequence;
    public long deadline;

    public CallStore(NativeScene scene) {
        this.scene = scene;
    }

    /** Same call: same state, owner serial and call generation. A null record matches nothing. */
    public static boolean isSameCall(ParsedRecord a, ParsedRecord b) {
        return a != null && b != null
                && a.state == b.state
                && a.startTime == b.startTime
                && a.endTime == b.endTime;
    }

    /**
     * The island and the call island are switched on, and during a game the ongoing call is shown
     * only if the user allows it.
     */
    public boolean isAllowed() {
        if (disposed || !scene.prefs.isIslandEnabled()
                || !((SharedPreferences) scene.prefs.primary).getBoolean("isCallEnabled", false)) {
            return false;
        }
        SharedPreferences secondary = (SharedPreferences) scene.prefs.secondary;
        return secondary.getBoolean("key_show_ongoing_call_during_game", true)
                || !GameModeDetector.isGameModeActive(scene.service, secondary, scene.config.packageKey);
    }

    /** The call changed: restart the access window and dismiss the waiting tasks. */
    public void sync() {
        NativeCallSession.ensureMainThread();
        new TaskRunnable2(this, 10).run();
    }

    @Override
    public void close() {
        NativeCallSession.ensureMainThread();
        if (disposed) {
            return;
        }
        disposed = true;
        if (listenersRegistered) {
            ((SharedPreferences) scene.prefs.primary).unregisterOnSharedPreferenceChangeListener(prefsListener);
            ((SharedPreferences) scene.prefs.secondary).unregisterOnSharedPreferenceChangeListener(prefsListener);
            listenersRegistered = false;
        }
        for (CallPresentationTask task : new ArrayList<>(pending)) {
            task.dismiss();
        }
        handler.removeCallbacksAndMessages(null);
    }
}
