package cook.charging;

import android.content.Context;

import ii.f_2;
import ii.j_2;
import ii.k_2;

// Continuation whose result is ignored; it only lets the suspending show call run.
final class CookChargingContinuation implements f_2 {
    private final Context appContext;

    /**
     * Keeps only the application context, so this continuation never holds on to an activity.
     */
    CookChargingContinuation(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    public j_2 getContext() {
        return k_2.b;
    }

    @Override
    public void resumeWith(Object result) {
    }
}
