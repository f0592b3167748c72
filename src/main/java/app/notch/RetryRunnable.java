package app.notch;

public final class RetryRunnable implements Runnable {
    public final int mode;
    public final NativeReturnOwner owner;
    public final PendingTransition transition;
    public final int position;

    public RetryRunnable(NativeReturnOwner owner, PendingTransition transition, int position, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.transition = transition;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (mode) {
            // Mode 0 only reposts itself as mode 1 through postRetry, so the finish check runs one
            // post later. Mode 1 finishes only when canFinish allows, and onEnd runs after the
            // transition is removed.
            case 0:
                owner.post(new RetryRunnable(owner, transition, position, 1));
                return;
            default:
                if (NativeReturnOwner.advanceIfChanged(transition, position)) {
                    owner.remove(transition);
                    if (transition.onEnd != null) {
                        transition.onEnd.run();
                    }
                }
        }
    }
}
