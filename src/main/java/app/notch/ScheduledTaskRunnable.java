/*
 * Three-stage runnable for a MusicIslandController, with the stage chosen by kind. Kind 1 posts a
 * kind 2 runnable to the BindingHost. Kind 2 cancels and deactivates the hotspot, hides the
 * resident controller, marks an exit as pending if the presenter is active, and then posts kind 0.
 * Kind 0 shows the music bar if it is hidden, then runs the wrapped task. It runs the task
 * directly, or chains it after a ReturnValueTask on the transport owner when the notch state is
 * non-negative.
 */
package app.notch;

import java.util.Objects;

public final class ScheduledTaskRunnable implements Runnable {
    public final BindingHost dispatcher;
    public final MusicIslandController owner;
    public final int kind;
    public final Runnable task;

    public ScheduledTaskRunnable(MusicIslandController controller, BindingHost bindingHost, Runnable runnable, int i) {
        this.kind = i;
        this.owner = controller;
        this.dispatcher = bindingHost;
        this.task = runnable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                NativeScene scene = this.owner.host;
                MusicPresenter presenter = scene.musicOwner;
                presenter.getClass();
                MusicPresenter.checkMainThread();
                // barVisibility is static, so this reads shared state rather than this presenter's
                // own; a value of 0 skips both the update and the hide check.
                if (MusicPresenter.barVisibility != 0) {
                    presenter.setBarVisibility(0);
                    scene.idleTimer.requestHideCheck();
                }
                if (scene.config.notchState >= 0) {
                    NotchPresentGate transport = scene.transportOwner;
                    Objects.requireNonNull(transport);
                    ReturnValueTask returnTask = new ReturnValueTask(transport);
                    RunnableConsumer2 consumer = new RunnableConsumer2(3, this.task);
                    // The wrapped task runs as the consumer of the chained return task instead of
                    // running at once.
                    this.dispatcher.chain(returnTask, true, true, consumer);
                    return;
                }
                this.task.run();
                return;
            case 1:
                MusicIslandController controller = this.owner;
                controller.getClass();
                this.dispatcher.post(new ScheduledTaskRunnable(controller, this.dispatcher, this.task, 2));
                return;
            default:
                MusicIslandController controller2 = this.owner;
                BindingHost bindingHost = this.dispatcher;
                Runnable runnable = this.task;
                controller2.host.hotspotOwner.cancel();
                controller2.host.hotspotOwner.setActive(false);
                controller2.host.residentController.setVisible(false);
                MusicPresenter presenter2 = controller2.host.musicOwner;
                presenter2.getClass();
                MusicPresenter.checkMainThread();
                if (presenter2.isActive()) {
                    MusicPresenter.exitPending = true;
                }
                bindingHost.post(new ScheduledTaskRunnable(controller2, bindingHost, runnable, 0));
                return;
        }
    }
}
