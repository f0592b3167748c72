/*
 * Owns the appearance requests for one overlay root view, in either a face mode or a clock mode,
 * and cancels them all when closed. The constructor checks the main thread, validates the root
 * view's id for the mode and takes its preferences from the owner. close() cancels a snapshot of
 * the pending entries, keeping the first failure and attaching later ones as suppressed. Both
 * construction and close() must run on the main looper.
 */
package app.notch;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.telrevia.cook.R;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;

public final class NotchOverlayController implements AutoCloseable {
    /**
     * The constructor treats 1 as face mode and any other value as clock mode, while close()
     * treats 0 as clock and any other value as face.
     */
    public final int mode;
    public final NativeScene owner;
    public final View primaryView;
    public final View secondaryView;
    public final SharedPreferences prefs;
    public boolean closed;
    public final Handler handler;
    /**
     * close() casts every entry to the request type of its mode and calls cancel() on it.
     */
    public final HashSet pending;

    public NotchOverlayController(NativeScene owner, View primaryView, View secondaryView, int mode) {
        this.mode = mode;
        switch (mode) {
            case 1: {
                handler = new Handler(Looper.getMainLooper());
                pending = new HashSet();
                assertFaceMainThread();
                Objects.requireNonNull(owner);
                this.owner = owner;
                Objects.requireNonNull(primaryView);
                this.primaryView = primaryView;
                // Face mode accepts a null secondaryView; clock mode below requires one.
                this.secondaryView = secondaryView;
                // Face mode only accepts the face-unlock layout as its root; any other id throws
                // IllegalArgumentException.
                if (primaryView.getId() != R.id.layoutFaceUnlock) {
                    throw new IllegalArgumentException("Actual source Face root required");
                }

                SharedPreferences nativePrefs = (SharedPreferences) owner.prefs.primary;
                this.prefs = nativePrefs;
                break;
            }
            default: {
                handler = new Handler(Looper.getMainLooper());
                pending = new HashSet();
                assertClockMainThread();
                Objects.requireNonNull(owner);
                this.owner = owner;
                Objects.requireNonNull(primaryView);
                this.primaryView = primaryView;
                Objects.requireNonNull(secondaryView);
                this.secondaryView = secondaryView;
                // Clock mode accepts any of the alarm, stopwatch or timer layouts as its root.
                if (primaryView.getId() != R.id.layoutAlarm
                        && primaryView.getId() != R.id.layoutStopWatch
                        && primaryView.getId() != R.id.layoutTimer) {
                    throw new IllegalArgumentException("Actual source Clock root required");
                }

                SharedPreferences nativePrefs = (SharedPreferences) owner.prefs.primary;
                this.prefs = nativePrefs;
                break;
            }
        }
    }

    public static void assertClockMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Clock appearance requires Main");
        }
    }

    public static void assertFaceMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Face appearance requires Main");
        }
    }

    @Override
    public final void close() {
        switch (mode) {
            case 0:
                assertClockMainThread();
                // The flag is set before cancelling, so a second close() only repeats the thread
                // check, even if the first one threw.
                if (!closed) {
                    closed = true;
                    // Iterating a copy lets cancel() change pending without disturbing this loop.
                    HashSet requests = new HashSet(pending);
                    RuntimeException error = null;
                    Iterator iterator = requests.iterator();

                    while (iterator.hasNext()) {
                        Object item = iterator.next();
                        ClockAppearanceRequest request = (ClockAppearanceRequest) item;
                        // Every request is cancelled even after an earlier one throws. For
                        // example, if two requests throw, the one reached first is rethrown with
                        // the other attached as suppressed.
                        try {
                            request.cancel();
                        } catch (RuntimeException e) {
                            if (error == null) {
                                error = e;
                            } else {
                                error.addSuppressed(e);
                            }
                        }
                    }

                    if (error != null) {
                        throw error;
                    }
                }
                break;
            default:
                assertFaceMainThread();
                if (!closed) {
                    closed = true;
                    // Face mode follows the same snapshot, cancel-all and rethrow rule as clock
                    // mode.
                    HashSet callbacks = new HashSet(pending);
                    RuntimeException error = null;
                    Iterator iterator = callbacks.iterator();

                    while (iterator.hasNext()) {
                        Object item = iterator.next();
                        FaceAppearanceRequest callback = (FaceAppearanceRequest) item;
                        try {
                            callback.cancel();
                        } catch (RuntimeException e) {
                            if (error == null) {
                                error = e;
                            } else {
                                error.addSuppressed(e);
                            }
                        }
                    }

                    if (error != null) {
                        throw error;
                    }
                }
                break;
        }
    }
}
