package app.notch;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** Runs a list differ's results on the main thread. */
public final class DiffConfig implements Executor {
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
