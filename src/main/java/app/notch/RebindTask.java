package app.notch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.util.Log;

import com.telrevia.cook.feature.home.MainActivity;
import com.zentenix.notchscreenview.service.FloatingNotifService;

/** A context-bound follow-up chosen by kind: a listener rebind, the app's settings, or rebinding notch weather. */
public final class RebindTask implements Runnable {
    public final Context context;
    public final int kind;

    public RebindTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                // The delayed second rebind of the notification listener; the next request may
                // queue another one.
                synchronized (ActivityPolicy.class) {
                    ActivityPolicy.REBIND_PENDING = false;
                    if (ActivityPolicy.REBIND_BLOCKED) {
                        return;
                    }
                }
                try {
                    NotificationListenerService.requestRebind(new ComponentName(context, FloatingNotifService.class));
                } catch (RuntimeException e) {
                    Log.w("CookNotifAuthorization", "Notification listener rebind failed", e);
                }
                return;
            case 2:
                // The quick panel's settings button opens the app.
                context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            case 5:
            case 6:
                // Siri handoff ended, or the model refreshed: weather goes back on the notch view.
                WeatherController.bindContext(context);
                WeatherController.showWeatherOnView();
                return;
            case 7:
                // Screen on or unlocked: weather is rebound and refreshed at once.
                WeatherController.bindContext(context);
                WeatherController.scheduleTick(0L);
                return;
            default:
                throw new IllegalArgumentException("Unknown rebind task " + kind);
        }
    }
}
