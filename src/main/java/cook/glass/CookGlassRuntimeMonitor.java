/*
 * Installs, once per process, two hooks that call CookLiquidGlassEngine.refreshAll with the
 * application context. One is a receiver for power-save mode changes. The other, on API 31 and
 * later, is a cross-window blur listener added to the window service by reflection. ensure is
 * synchronized and guarded by installed, so repeated calls do nothing.
 */
package cook.glass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import java.util.function.Consumer;

/**
 * Refreshes live Glass views when platform blur capability or power saving
 * changes. The blur listener is registered through reflection.
 */
final class CookGlassRuntimeMonitor {
    private static boolean installed;

    private CookGlassRuntimeMonitor() {
    }

    static synchronized void ensure(Context context) {
        if (installed || context == null) return;
        Context app = context.getApplicationContext();
        if (app == null) return;
        // The flag is set before registering, so a registration that fails is not retried by later
        // calls.
        installed = true;
        final Handler handler = new Handler(Looper.getMainLooper());

        try {
            // The receiver is registered on the application context, so it is not tied to any
            // activity.
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context ignored, Intent intent) {
                    CookLiquidGlassEngine.refreshAll(app);
                }
            }, new IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        } catch (Throwable ignored) {
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                Object manager = app.getSystemService(Context.WINDOW_SERVICE);
                Consumer<Boolean> listener = new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean ignored) {
                        // The listener makes no assumption about its calling thread; posting to
                        // the main looper keeps refreshAll on the main thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                CookLiquidGlassEngine.refreshAll(app);
                            }
                        });
                    }
                };
                // Any failure here, including a missing method, leaves only the power-save
                // receiver active.
                manager.getClass()
                        .getMethod("addCrossWindowBlurEnabledListener", Consumer.class)
                        .invoke(manager, listener);
            } catch (Throwable ignored) {
            }
        }
    }
}
