/*
 * Shows one notch panel type on an IslandContext, choosing MEMBER_OFFER, BLUETOOTH, MAP or
 * FLASHLIGHT by mode. Each branch reads the allowed flag from config and the animation controller
 * from the session. A stored islandEnabled value lets showPanel run at once, while a null one
 * hands the work to the RecordingTask as a supplier and consumer pair that carries the flag. The
 * four branches differ only in the layout type and the two kind codes.
 */
package app.notch;

public final class OfferCheckTask implements Runnable {
    public final RecordingTask callback;
    public final int mode;
    public final IslandContext presenter;

    /**
     * The constructor takes the presenter first, then the callback, then the mode.
     */
    public OfferCheckTask(IslandContext islandContext, RecordingTask recordingTask, int i) {
        this.mode = i;
        this.presenter = islandContext;
        this.callback = recordingTask;
    }

    @Override
    public final void run() {
        // Modes 0, 1 and 2 map to MEMBER_OFFER, BLUETOOTH and MAP, and every other value gives
        // FLASHLIGHT.
        switch (this.mode) {
            case 0: {
                IslandContext islandContext = this.presenter;
                RecordingTask recordingTask = this.callback;
                // The flag is read before the null check, so the direct path and the deferred
                // consumer both use the same value taken when the task runs.
                boolean enabled = islandContext.config.isModeAllowed(false);
                IslandAnimationController state = islandContext.session.getAnimationController();
                Boolean islandEnabled = state.islandEnabled;
                // islandEnabled is a Boolean object, so null is a separate third state, and that
                // state alone decides between showing now and submitting.
                if (islandEnabled != null) {
                    islandContext.showPanel(recordingTask, NotchLayoutType.MEMBER_OFFER, enabled, islandEnabled);
                    return;
                } else {
                    // The casts need the presenter to be a NativeScene at runtime, or
                    // ClassCastException is thrown. In every branch the supplier kind is the
                    // consumer kind plus two: 3 and 1 here, then 5 and 3, 4 and 2, and 2 and 0.
                    recordingTask.submit(new AccessibilityServiceSupplier((NativeScene) islandContext, state, 3), new FeatureToggleConsumer((NativeScene) islandContext, recordingTask, enabled, 1));
                    return;
                }
            }
            case 1: {
                IslandContext islandContext = this.presenter;
                RecordingTask recordingTask = this.callback;
                boolean enabled = islandContext.config.isModeAllowed(false);
                IslandAnimationController state = islandContext.session.getAnimationController();
                Boolean islandEnabled = state.islandEnabled;
                if (islandEnabled != null) {
                    islandContext.showPanel(recordingTask, NotchLayoutType.BLUETOOTH, enabled, islandEnabled);
                    return;
                } else {
                    recordingTask.submit(new AccessibilityServiceSupplier((NativeScene) islandContext, state, 5), new FeatureToggleConsumer((NativeScene) islandContext, recordingTask, enabled, 3));
                    return;
                }
            }
            case 2: {
                IslandContext islandContext = this.presenter;
                RecordingTask recordingTask = this.callback;
                boolean enabled = islandContext.config.isModeAllowed(false);
                IslandAnimationController state = islandContext.session.getAnimationController();
                Boolean islandEnabled = state.islandEnabled;
                if (islandEnabled != null) {
                    islandContext.showPanel(recordingTask, NotchLayoutType.MAP, enabled, islandEnabled);
                    return;
                } else {
                    recordingTask.submit(new AccessibilityServiceSupplier((NativeScene) islandContext, state, 4), new FeatureToggleConsumer((NativeScene) islandContext, recordingTask, enabled, 2));
                    return;
                }
            }
            default: {
                IslandContext islandContext = this.presenter;
                RecordingTask recordingTask = this.callback;
                boolean enabled = islandContext.config.isModeAllowed(false);
                IslandAnimationController state = islandContext.session.getAnimationController();
                Boolean islandEnabled = state.islandEnabled;
                if (islandEnabled != null) {
                    islandContext.showPanel(recordingTask, NotchLayoutType.FLASHLIGHT, enabled, islandEnabled);
                    return;
                } else {
                    recordingTask.submit(new AccessibilityServiceSupplier((NativeScene) islandContext, state, 2), new FeatureToggleConsumer((NativeScene) islandContext, recordingTask, enabled, 0));
                    return;
                }
            }
        }
    }
}
