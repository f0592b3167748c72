package app.notch;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

/**
 * The count text and the "turn on step count" hint of one step pill. Main thread only; once
 * released the views are left alone.
 */
public final class StepPillView {
    public final StepSink sink;
    public final TextView countText;
    public final View hintView;
    public boolean released;

    public StepPillView(StepSink sink, TextView countText, View hintView) {
        this.sink = sink;
        this.countText = countText;
        this.hintView = hintView;
    }

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Step pill requires Main");
        }
    }
}
