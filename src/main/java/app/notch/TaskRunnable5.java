/*
 * Runs one of several MusicIslandController actions selected by action. These start the small
 * music animation, post or run the stage binding step, clear foreground state, or signal a
 * controller change.
 */
package app.notch;

import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

public final class TaskRunnable5 implements Runnable {
    public final int action;
    public final MusicIslandController owner;

    public TaskRunnable5(MusicIslandController owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                // Case 0 checks the main thread and ownership before playing the optional
                // animation and reporting true to the state sink.
                ResidentViewController resident = owner.host.residentController;
                ResidentViewController.requireMainThread();
                resident.ensureOwnership();
                LottieAnimationView lottieAnimationView = resident.smallMusicAnimation;
                if (lottieAnimationView != null) {
                    lottieAnimationView.playAnimation();
                }
                resident.stateSink.accept(true);
                return;
            case 1:
                // Case 1 defers case 3 through postToMain.
                owner.postToMain(new TaskRunnable5(owner, 3));
                return;
            case 2:
                // Clears the scene's label and active flag only when that one package was the last
                // one in the foreground.
                if ("com.google.android.youtube".equals(owner.host.lastForegroundPkg)) {
                    NativeScene.currentLabel = null;
                    NativeScene.active = false;
                    return;
                }
                return;
            case 3:
                MusicIslandController.ensureMainThread();
                int i = owner.stage;
                // Skips when the controller is closed or already at stage 1.
                if (!owner.closed && i != 1) {
                    // While the small music slot is not visible, the stage is only marked 1 and no
                    // binding starts.
                    if (owner.host.state.smallSlot(NotchLayoutType.MUSIC).visibility != View.VISIBLE) {
                        owner.stage = 1;
                        return;
                    }
                    BindingHost bindingHost = new BindingHost(owner, null, new FeatureFlagSupplier(owner, 3), new CallDelayPolicy(2), true);
                    bindingHost.start();
                    // The stage read before binding is passed to both the sheet callback and the
                    // result consumer.
                    bindingHost.submit(new SheetCallback(owner, i), new ResultConsumer8(i, bindingHost, owner));
                    return;
                }
                return;
            case 4:
                owner.host.lastForegroundPkg = null;
                return;
            default:
                // Any other action value triggers onControllerChanged.
                owner.onControllerChanged();
                return;
        }
    }
}
