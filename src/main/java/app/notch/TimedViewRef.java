/*
 * Pairs a view with a timestamp, holding the view only weakly so the record does not keep it
 * alive.
 */
package app.notch;

import android.view.View;

import java.lang.ref.WeakReference;

public final class TimedViewRef {
    public final WeakReference viewRef;
    public final long timestamp;

    public TimedViewRef(View view, long timestamp) {
        this.viewRef = new WeakReference(view);
        this.timestamp = timestamp;
    }
}
