/*
 * Fires the intents behind notification actions and content taps for an island UI. Each path first
 * checks isActive and reports send failures to onError instead of throwing them.
 * handleDismissSnooze and handleTransport decide which action a click maps to, then defer to
 * sendAction or the content-intent senders. On Android 14 and later, content intents are sent with
 * ActivityOptions that allow a background start. If the PendingIntent is cancelled, those senders
 * launch the creator package's launch intent instead.
 */
package app.notch;

import android.app.ActivityOptions;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zentenix.notchscreenview.service.FloatingNotifService;

import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

public final class NotifActionHandler {
    public final Context context;
    public final BooleanSupplier isActive;
    public final Consumer<Throwable> onError;

    public NotifActionHandler(Context context, BooleanSupplier isActive, Consumer<Throwable> onError, int variant) {
        // Every variant builds the same handler.
        this.context = Objects.requireNonNull(context);
        this.isActive = isActive;
        this.onError = onError;
    }

    public void sendAction(Notification.Action action) {
        // Nothing is sent while inactive, while no FloatingNotifService instance exists, or when
        // there is no action. All three cases return silently.
        if (!isActive.getAsBoolean() || FloatingNotifService.instance == null || action == null) {
            return;
        }
        try {
            PendingIntent intent = action.actionIntent;
            if (intent != null) {
                intent.send();
            }
        } catch (Exception error) {
            onError.accept(error);
        }
    }

    public void handleDismissSnooze(String clickedAction, ScanResult scanResult) {
        // A notification with neither action treats any click as a content tap.
        if (scanResult.dismissAction == null && scanResult.snoozeAction == null) {
            sendIntent(scanResult.contentIntent);
            return;
        }
        // An action is sent only when the clicked name matches and the notification's own action
        // title contains one of the known labels. A mismatch on either falls back to the content
        // intent.
        if (scanResult.dismissAction != null
                && CookUiHelper.containsAnyIgnoreCase(String.valueOf(scanResult.dismissAction.title), CookUiHelper.dismissLabels)
                && clickedAction.equalsIgnoreCase("Dismiss")) {
            sendAction(scanResult.dismissAction);
            return;
        }
        if (scanResult.snoozeAction != null
                && CookUiHelper.containsAnyIgnoreCase(String.valueOf(scanResult.snoozeAction.title), CookUiHelper.snoozeLabels)
                && clickedAction.equalsIgnoreCase("Snooze")) {
            sendAction(scanResult.snoozeAction);
            return;
        }
        sendIntent(scanResult.contentIntent);
    }

    public void handleTransport(String action, Notification.Action mediaAction, PendingIntent contentIntent, Runnable stop) {
        // An inactive handler throws CancellationException here rather than returning, so callers
        // see that the transport is no longer in use.
        if (!isActive.getAsBoolean()) {
            throw new CancellationException("Recording transport retired");
        }
        if (mediaAction != null) {
            // Case-insensitive search for "stop" in the clicked action.
            for (int i = 0; i + 4 <= action.length(); i++) {
                if (action.regionMatches(true, i, "stop", 0, 4)) {
                    if (FloatingNotifService.instance != null) {
                        try {
                            PendingIntent intent = mediaAction.actionIntent;
                            if (intent != null) {
                                intent.send();
                            }
                        } catch (Exception error) {
                            onError.accept(error);
                        }
                    }
                    // stop runs whenever "stop" matched, even if no service instance exists or
                    // sending the action failed.
                    stop.run();
                    return;
                }
            }
        }
        // The second check covers the content path, so a handler that became inactive since the
        // first check still throws instead of launching.
        if (!isActive.getAsBoolean()) {
            throw new CancellationException("Recording transport retired");
        }
        if (contentIntent != null) {
            // On Android 14 (UPSIDE_DOWN_CAKE) and later, the send goes through launchFallback
            // with background-start options. Earlier versions use a plain send.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                launchFallback(contentIntent);
            } else {
                try {
                    contentIntent.send();
                } catch (PendingIntent.CanceledException error) {
                    onError.accept(error);
                }
            }
        }
    }

    public void launchFallback(PendingIntent contentIntent) {
        try {
            ActivityOptions options = ActivityOptions.makeBasic();
            WindowCompat.allowBackgroundStartInPlace(options);
            try {
                contentIntent.send(options.toBundle());
                return;
            } catch (PendingIntent.CanceledException error) {
                String packageName = contentIntent.getCreatorPackage();
                Intent packageIntent = packageName == null
                        ? null
                        : context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (packageIntent != null) {
                    context.startActivity(packageIntent);
                }
            } catch (Exception error) {
                onError.accept(error);
            }
        } catch (Exception error) {
            onError.accept(error);
        }
    }

    /** 未能启动任何界面时返回 true。 */
    public boolean sendIntent(PendingIntent contentIntent) {
        // Inactive handlers throw instead of returning true. A null intent returns true without
        // reporting an error.
        if (!isActive.getAsBoolean()) {
            throw new CancellationException("Clock content input retired");
        }
        if (contentIntent == null) {
            return true;
        }
        // This path mirrors launchFallback but reports the outcome. It returns false after a
        // successful send or fallback launch, and true when nothing could be started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            try {
                ActivityOptions options = ActivityOptions.makeBasic();
                WindowCompat.allowBackgroundStartInPlace(options);
                try {
                    contentIntent.send(options.toBundle());
                    return false;
                } catch (PendingIntent.CanceledException error) {
                    // Fall back to the creator app's launch intent.
                    String packageName = contentIntent.getCreatorPackage();
                    Intent packageIntent = packageName == null
                            ? null
                            : context.getPackageManager().getLaunchIntentForPackage(packageName);
                    if (packageIntent == null) {
                        return true;
                    }
                    context.startActivity(packageIntent);
                    return false;
                } catch (Exception error) {
                    onError.accept(error);
                    return true;
                }
            } catch (Exception error) {
                onError.accept(error);
                return true;
            }
        }
        try {
            contentIntent.send();
            return false;
        } catch (Exception error) {
            onError.accept(error);
            return true;
        }
    }
}
