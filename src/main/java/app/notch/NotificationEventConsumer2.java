/*
 * Consumes events in one of two modes chosen by kind. Kind 0 reacts to kind-3 notification events
 * once the recording owner is available and initialized and the scene's windows and big layout
 * exist. It may schedule a screen-recording callback for the current recording key and, for
 * audio-recording notifications, two more conditional tasks through scheduleWhen. Any other kind
 * treats the event as a RecordingTask and posts a RunnableTask of kind 19 to it after 800 ms.
 */
package app.notch;

import android.service.notification.StatusBarNotification;

import java.util.function.Consumer;

/**
 * kind 0 handles notification events. Any other kind expects a RecordingOwner and posts a task
 * to it 800 ms later.
 */
public final class NotificationEventConsumer2 implements Consumer {

    /**
     * 0 selects the notification branch; every other value selects the delayed-post branch.
     */
    public final int kind;

    public final RecordingBindings owner;

    public NotificationEventConsumer2(RecordingBindings owner, int kind) {

        this.kind = kind;

        this.owner = owner;
    }

    @Override
    public void accept(Object event) {

        switch (kind) {

            case 0: {

                NotifEvent notificationEvent =
                        (NotifEvent) event;

                RecordingBindings owner = this.owner;

                ScreenRecordController screen =
                        owner.screenBindings;

                // requireMain runs before any filtering, so it applies to every event in this
                // branch, including ignored ones.
                RecordingBindings.requireMain();

                // Events are dropped unless the owner is available and initialized and the event
                // is valid and of kind 3.
                if (!owner.isAvailable()
                        || !owner.initialized
                        || notificationEvent.kind != 3
                        || !notificationEvent.isValid()) {

                    return;
                }

                StatusBarNotification notification =
                        notificationEvent.notification;

                // A valid event may still carry no notification, and such an event is ignored.
                if (notification == null) {

                    return;
                }

                // The cast sits outside the try, so a host that is not a NativeScene throws
                // ClassCastException to the caller.
                NativeScene scene = (NativeScene) owner.host;

                // Nothing is scheduled until the windows are attached and bigLayout exists.
                if (!scene.config.areWindowsAttached()
                        || scene.views.bigLayout == null) {

                    return;
                }

                try {

                    String notificationKey =
                            screen.currentKey;

                    // The screen-recording task needs a non-null current key equal to this
                    // notification's key and a screen-recording notification; a null key just
                    // skips it.
                    if (notificationKey != null
                            && notificationKey
                            .equals(notification
                                    .getKey())
                            && AppSupport.isScreenRecordingNotification(
                            notification
                    )) {

                        owner.scheduleWhen(

                                new ConditionSupplier(

                                        owner,

                                        notificationEvent,

                                        0
                                ),

                                new RecorderCallbackConsumer(

                                        screen,

                                        0
                                )
                        );
                    }

                    // Audio detection is independent of the screen check, so one notification can
                    // schedule both kinds of tasks.
                    boolean voiceRecorder =
                            AppSupport.isAudioRecordingNotification(
                                    notification
                            );

                    if (voiceRecorder) {

                        owner.scheduleWhen(

                                new ConditionSupplier(

                                        owner,

                                        notificationEvent,

                                        1
                                ),

                                new ActionConsumer(

                                        owner.slotBindings,

                                        0
                                )
                        );
                    }

                    // The same flag gates a second task whose consumer is this class with kind 1,
                    // so whatever it receives must be a RecordingTask or the cast below fails.
                    if (voiceRecorder) {

                        owner.scheduleWhen(

                                new ConditionSupplier(

                                        owner,

                                        notificationEvent,

                                        2
                                ),

                                new NotificationEventConsumer2(
                                        owner,
                                        1
                                )
                        );
                    }

                } catch (Exception error) {

                    // Failures in the recording checks or in scheduling are logged through the
                    // scene instead of propagating.
                    scene.logActionFailure(
                            error
                    );
                }

                return;
            }

            default: {

                RecordingTask panel =
                        (RecordingTask) event;

                RecordingBindings owner = this.owner;

                // The task is posted on the panel itself, 800 ms later, and carries both the owner
                // and the panel.
                panel.postDelayed(

                        new RunnableTask(

                                owner,

                                19,

                                panel
                        ),

                        800L
                );
            }
        }
    }
}
