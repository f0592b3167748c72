package app.notch;

/** kind 0 把 kind 1 的动作交给控制器；kind 1 标记控制器后执行回调。 */
public final class DeferredRunnable3 implements Runnable {
    public final MotionStateHandler owner;
    public final TaskDispatcher callback;
    public final int kind;

    public DeferredRunnable3(MotionStateHandler view, TaskDispatcher action, int kind) {
        this.owner = view;
        this.callback = action;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // The callback runs only after the controller runs this second step, one hop
                // later.
                Runnable next = new DeferredRunnable3(owner, callback, 1);
                owner.controller.runAfterSync(false, next);
                return;
            default:
                // pendingRestore is set before the callback, so the callback already sees it as true.
                owner.controller.pendingRestore = true;
                callback.run();
        }
    }
}
