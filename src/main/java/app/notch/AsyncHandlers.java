/*
 * Static helper that builds an asynchronous Handler on the given Looper.
 */
package app.notch;

import android.os.Handler;
import android.os.Looper;

public abstract class AsyncHandlers{
    public static Handler createAsyncHandler(Looper looper){
        return Handler.createAsync(looper);
    }
}
