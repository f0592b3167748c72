/*
 * Static helper returning the context's main-thread Executor from Context.getMainExecutor.
 */
package app.notch;

import android.content.Context;

import java.util.concurrent.Executor;

public abstract class MainExecutors {

    public static Executor getMainExecutor(Context context) {
        return context.getMainExecutor();
    }
}
