package app.notch;

import android.util.Log;

import java.util.function.Consumer;

/** Logs a failure under its tag instead of letting it propagate. */
public final class ErrorLogger implements Consumer<Throwable> {
    public final String tag;

    public ErrorLogger(String tag) {
        this.tag = tag;
    }

    @Override
    public void accept(Throwable error) {
        Log.w(tag, "Operation failed", error);
    }
}
