package app.notch;

import java.util.concurrent.CancellationException;

/** A job that can be cancelled; a null cause stands for a default cancellation. */
public interface JobHandle {
    void cancel(CancellationException cause);
}
