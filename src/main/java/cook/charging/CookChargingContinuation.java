package cook.charging;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

// Continuation whose result is ignored; it only lets the suspending show call run.
final class CookChargingContinuation implements Continuation<Object> {
    private final Context appContext;

    /**
     * Keeps only the application context, so this continuation never holds on to an activity.
     */
    CookChargingContinuation(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    public CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public void resumeWith(Object result) {
    }
}
