/*
 * Runs one of three screen-recording controller actions chosen by kind. Kind 0 cancels the pending
 * task; kind 1 subscribes a stop callback and hands the stop action and intent to the dispatcher.
 * Any other kind vibrates through the notification session and then subscribes a different
 * callback.
 */
package app.notch;

import android.app.Notification;
import android.app.PendingIntent;

import com.zentenix.notchscreenview.service.MyAccesibilityService;

public final class ServiceActionRunnable implements Runnable {
    public final int kind;
    public final ScreenRecordController owner;

    public ServiceActionRunnable(ScreenRecordController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                this.owner.cancelPendingTask();
                return;
            }
            case 1: {
                ScreenRecordController controller = this.owner;
                // getClass() fails fast with a NullPointerException if the controller is null.
                controller.getClass();
                controller.subscribe(new RecorderCallbackConsumer(controller, 2));
                Notification.Action stopAction = controller.stopAction;
                PendingIntent recorderService = controller.stopIntent;
                // A kind-0 instance is passed along, so running it takes the cancel branch of this
                // same class.
                ServiceActionRunnable asyncService = new ServiceActionRunnable(controller, 0);
                controller.dispatcher.handleTransport("View", stopAction, recorderService, asyncService);
                return;
            }
            default: {
                ScreenRecordController controller = this.owner;
                NotificationSession session = controller.host.session;
                session.getClass();
                NotificationSession.requireMainThread();
                MyAccesibilityService accessibility = session.service;
                // The vibration fires before the subscription is made.
                session.timeFormatter.vibrateTouch(accessibility);
                controller.subscribe(new RecorderCallbackConsumer(controller, 1));
                return;
            }
        }
    }
}
