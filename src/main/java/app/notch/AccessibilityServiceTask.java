/*
 * Runs one action on a RecordingOwner, picked by the mode fixed at construction. Mode 0 resets it,
 * and mode 1 starts a session with an ActionConsumer of kind 2. Every other value calls
 * vibrateTouch on the host session's timeFormatter with its accessibility service, then starts a
 * session with an ActionConsumer of kind 1.
 */
package app.notch;

import com.zentenix.notchscreenview.service.MyAccesibilityService;

public final class AccessibilityServiceTask implements Runnable {
    public final RecordingOwner controller;
    public final int mode;

    public AccessibilityServiceTask(RecordingOwner voiceRecordPanel, int i) {
        this.mode = i;
        this.controller = voiceRecordPanel;
    }

    @Override
    public final void run() {
        // Only 0 and 1 have their own branches, so any other mode, negative ones included, takes
        // the vibrating default path.
        switch (this.mode) {
            case 0: {
                this.controller.reset();
                return;
            }
            case 1: {
                RecordingOwner recordingOwner = this.controller;
                recordingOwner.startSession(new ActionConsumer(recordingOwner, 2));
                return;
            }
            default: {
                RecordingOwner recordingOwner = this.controller;
                NotificationSession session = recordingOwner.host.session;
                // The main-thread check runs before the service and formatter are touched, and
                // the touch vibration precedes startSession.
                NotificationSession.requireMainThread();
                MyAccesibilityService service = session.host.service;
                NotificationPlatform state = session.timeFormatter;
                state.vibrateTouch(service);
                recordingOwner.startSession(new ActionConsumer(recordingOwner, 1));
                return;
            }
        }
    }
}
