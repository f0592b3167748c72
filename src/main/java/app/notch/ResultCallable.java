/*
 * Callable wrapping a single FontRequestQueue.fetch call. The key, context, FontRequest and retry
 * limit are captured at construction, so the fetch can run later on another thread, for example
 * through an executor. call picks its error handling by mode as the class comment describes.
 */
package app.notch;

import androidx.core.provider.FontRequest;
import android.content.Context;

import java.util.concurrent.Callable;

/**
 * Mode 0 lets anything thrown by FontRequestQueue.fetch reach the caller. Every other mode turns any Throwable into
 * a result.
 */
public final class ResultCallable implements Callable {
    public final int mode;
    public final String key;
    public final Context context;
    public final FontRequest request;
    public final int maxRetries;

    public ResultCallable(String key, Context context, FontRequest appSettingsHelper, int maxRetries, int mode) {
        this.mode = mode;
        this.key = key;
        this.context = context;
        this.request = appSettingsHelper;
        this.maxRetries = maxRetries;
    }

    @Override
    public final Object call() {
        Object result;
        switch (this.mode) {
            case 0:
                result = FontRequestQueue.fetch(this.key, this.context, this.request, this.maxRetries);
                return result;
            default:
                try {
                    result = FontRequestQueue.fetch(this.key, this.context, this.request, this.maxRetries);
                } catch (Throwable unused) {
                    // The failure becomes a FontFetchResult with code -3, so the caller gets a
                    // result object instead of an exception; the cause itself is dropped.
                    result = new FontFetchResult(-3);
                }
                return result;
        }
    }
}
