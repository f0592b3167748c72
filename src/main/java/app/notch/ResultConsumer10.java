/*
 * Consumes one step of the screen-recording flow for a ScreenRecordController, in one of two modes
 * set by the constructor used. Kind 0 takes a Boolean result: false fails the RecordingTask, while
 * true either subscribes a new kind-1 consumer or hands the notification back to the controller.
 * Kind 1 wires the recording overlay's buttons once. It then decides from the notification's
 * package and channel whether the notification belongs to an active screen recorder. If so it
 * starts the timer and submits the next step; otherwise it calls handleNotification.
 */
package app.notch;

import android.app.Notification;
import android.service.notification.StatusBarNotification;

import com.telrevia.cook.R;

import java.util.Objects;
import java.util.function.Consumer;

public final class ResultConsumer10 implements Consumer {
    /**
     * Set to 1 by the (controller, sbn, task, entry) constructor and to 0 by the (controller,
     * task, entry, sbn) one.
     */
    public final int kind;
    public final ScreenRecordController owner;
    public final StatusBarNotification notification;
    public final RecordingTask state;
    public final StatusNotification entry;

    public ResultConsumer10(ScreenRecordController screenRecordController, StatusBarNotification statusBarNotification, RecordingTask recordingTask, StatusNotification statusNotification) {
        this.kind = 1;
        this.owner = screenRecordController;
        this.notification = statusBarNotification;
        this.state = recordingTask;
        this.entry = statusNotification;
    }

    @Override
    public final void accept(Object value) {
        switch (this.kind) {
            case 0:
                Boolean bool = (Boolean) value;
                ScreenRecordController screenRecordController = this.owner;
                screenRecordController.getClass();
                boolean booleanValue = bool.booleanValue();
                RecordingTask recordingTask = this.state;
                // A false result fails the task with no cause. A true result re-checks whether the
                // entry is still a foreground-service notification before continuing the chain
                // with a ScreenRecordingCall (tag 10).
                if (!booleanValue) {
                    recordingTask.fail(null);
                } else {
                    StatusNotification statusEntry = this.entry;
                    if ((statusEntry.notification.flags & 64) != 0) {
                        recordingTask.subscribe(new ScreenRecordingCall(screenRecordController, recordingTask, 10), new ResultConsumer10(screenRecordController, this.notification, recordingTask, statusEntry));
                    } else {
                        screenRecordController.handleNotification(recordingTask, statusEntry);
                    }
                }
                return;
            default:
                Void ignored = (Void) value;
                ScreenRecordController controller = this.owner;
                // The active flag makes the two overlay click actions be set only on the first
                // kind-1 run while the controller is inactive.
                if (!controller.active) {
                    controller.active = true;
                    RecordingPage recordingActionController = controller.overlayController;
                    recordingActionController.setClickAction(R.id.relBigScreenRecording, new ServiceActionRunnable(controller, 1));
                    recordingActionController.setClickAction(R.id.btnStopScrnRecording, new ServiceActionRunnable(controller, 2));
                }
                StatusBarNotification statusBarNotification = this.notification;
                Notification notification = statusBarNotification.getNotification();
                // A StatusBarNotification without a Notification throws here, before any matching.
                Objects.requireNonNull(notification);
                String channelId = notification.getChannelId();
                String packageName = statusBarNotification.getPackageName();
                RecordingTask task = this.state;
                StatusNotification notificationEntry = this.entry;
                // Only foreground-service notifications (flag 0x40) can belong to a running recording.
                if ((notification.flags & 64) != 0) {
                    // A non-null channel from "com.oplus.screenrecorder", other than its
                    // "complete_record_chanel_id" channel, skips all matching and goes straight to
                    // the recording path.
                    if (!"com.oplus.screenrecorder".equals(packageName) || channelId == null
                            || "complete_record_chanel_id".equals(channelId)) {
                        String[][] recorderPackages = AppSupport.SCREEN_RECORDER_CHANNELS;
                        int excludedIndex = 0;
                        int packageIndex = 0;
                        match:
                        while (true) {
                            // The first of the 38 table entries whose package matches decides the
                            // package test. If its channel fragment occurs in the channel id, the
                            // notification counts as recording. If the fragment does not occur, or
                            // no entry matches, the keyword test runs instead.
                            if (packageIndex < 38) {
                                String[] recorder = recorderPackages[packageIndex];
                                if (!recorder[0].equals(packageName)) {
                                    packageIndex++;
                                    continue;
                                }
                                if (AppSupport.containsIgnoreCase(channelId, recorder[1])) {
                                    break;
                                }
                            }
                            String[] recorderKeywords = AppSupport.SCREEN_RECORDER_KEYWORDS;
                            // Only the first of the 8 keywords found in the channel id is
                            // considered. It leads to recording only when the channel is non-null,
                            // does not contain "alertwindownotification", and the package contains
                            // none of the 10 AUDIO_RECORDER_KEYWORDS. Any other outcome ends at
                            // handleNotification.
                            for (int i = 0; i < 8; i++) {
                                if (AppSupport.containsIgnoreCase(channelId, recorderKeywords[i])) {
                                    if (channelId != null && !AppSupport.containsIgnoreCase(channelId, "alertwindownotification")) {
                                        String[] excludedPackages = AppSupport.AUDIO_RECORDER_KEYWORDS;
                                        while (true) {
                                            if (excludedIndex >= 10) {
                                                break match;
                                            }
                                            if (AppSupport.containsIgnoreCase(packageName, excludedPackages[excludedIndex])) {
                                                break;
                                            }
                                            excludedIndex++;
                                        }
                                    }
                                    break;
                                }
                            }
                            // Reached when the package test did not match and no keyword accepted
                            // the channel.
                            controller.handleNotification(task, notificationEntry);
                            return;
                        }
                    }
                    // Recording path: stores the notification key, shows the timer row, starts the
                    // timer, and submits a MediaInfoProvider (tag 8) followed by a kind-0
                    // RecordingStepConsumer.
                    controller.currentKey = notificationEntry.statusBarNotification.getKey();
                    controller.overlayController.setVisibilityById(R.id.linScRecorderTime, true);
                    controller.startTimerIfNeeded();
                    task.submit(new MediaInfoProvider(controller, notificationEntry, task, 8), new RecordingStepConsumer(controller, notificationEntry, task, 0));
                    return;
                }
                // Notifications without the foreground-service flag always go to
                // handleNotification.
                controller.handleNotification(task, notificationEntry);
                return;
        }
    }

    public ResultConsumer10(ScreenRecordController screenRecordController, RecordingTask recordingTask, StatusNotification statusNotification, StatusBarNotification statusBarNotification) {
        this.kind = 0;
        this.owner = screenRecordController;
        this.state = recordingTask;
        this.entry = statusNotification;
        this.notification = statusBarNotification;
    }
}
