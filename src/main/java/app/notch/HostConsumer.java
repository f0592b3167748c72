package app.notch;

import android.graphics.drawable.Drawable;

import java.util.function.Consumer;

/**
 * Puts the rendered card background on the torch page's card and completes the task. Kind 0 is the
 * only kind built.
 */
public final class HostConsumer implements Consumer {
    public final MotionHost host;
    public final RecordingTask task;
    public final int kind;

    public HostConsumer(MotionHost host, RecordingTask task, int kind) {
        this.host = host;
        this.task = task;
        this.kind = kind;
    }

    @Override
    public final void accept(Object value) {
        Drawable background = (Drawable) value;
        host.secondaryView.setBackground(background);
        host.secondaryView.setBackgroundTintList(null);
        task.complete(null);
    }
}
