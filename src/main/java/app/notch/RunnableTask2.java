/*
 * Runs one of four steps, chosen by the kind given at construction, against a
 * NotchAutoHideController and a MainThreadSubscriber. Three kinds subscribe the subscriber through
 * an ActionRunner3 built on the controller's notchManager. The fourth turns auto-hide off directly
 * and notifies the subscriber.
 */
package app.notch;

public final class RunnableTask2 implements Runnable {
    public final NotchAutoHideController owner;
    public final MainThreadSubscriber callback;
    /**
     * Values 0, 1 and 2 select their own cases; any other value takes the default branch.
     */
    public final int kind;

    public RunnableTask2(NotchAutoHideController notchAutoHideController, MainThreadSubscriber mainThreadSubscriber, int i) {
        this.kind = i;
        this.owner = notchAutoHideController;
        this.callback = mainThreadSubscriber;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kinds 0, 1 and the default differ only in the ActionRunner3 kind and the
        // error handler they subscribe with.
        switch (this.kind) {
            case 0:
                NativeScene nativeScene = this.owner.notchManager;
                MainThreadSubscriber mainThreadSubscriber = this.callback;
                ActionRunner3 taskCompletionCallback2 = new ActionRunner3(nativeScene, mainThreadSubscriber, 2);
                mainThreadSubscriber.subscribeActual(taskCompletionCallback2, new ErrorCallback3(mainThreadSubscriber, 8));
                break;
            case 1:
                NotchAutoHideController notchAutoHideController = this.owner;
                NativeScene nativeScene2 = notchAutoHideController.notchManager;
                MainThreadSubscriber mainThreadSubscriber2 = this.callback;
                ActionRunner3 taskCompletionCallback3 = new ActionRunner3(nativeScene2, mainThreadSubscriber2, 3);
                // This is the only branch whose error handler, a ConsumerCallback, also receives
                // the controller itself.
                mainThreadSubscriber2.subscribeActual(taskCompletionCallback3, new ConsumerCallback(notchAutoHideController, 8, mainThreadSubscriber2));
                break;
            case 2:
                NotchAutoHideController notchAutoHideController2 = this.owner;
                // autoHide(false) runs and pendingTask is cleared before the subscriber is
                // notified, so code that reacts to onError already sees no pending task.
                notchAutoHideController2.autoHide(false);
                notchAutoHideController2.pendingTask = null;
                this.callback.onError(null);
                break;
            default:
                NativeScene nativeScene3 = this.owner.notchManager;
                MainThreadSubscriber mainThreadSubscriber3 = this.callback;
                ActionRunner3 taskCompletionCallback = new ActionRunner3(nativeScene3, mainThreadSubscriber3, 0);
                mainThreadSubscriber3.subscribeActual(taskCompletionCallback, new ErrorCallback3(mainThreadSubscriber3, 6));
                break;
        }
    }
}
