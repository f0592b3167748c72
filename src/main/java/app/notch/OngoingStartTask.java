/*
 * Runnable that starts the ONGOING call motion for a WeatherCallTask through the owner's callSync.
 * Its two modes differ only in how the completion DeferredRunnable5 is built. Each run bumps the
 * session's generation and hands the new value to the ResultDispatcher, which ties the result to
 * this request. The returned TransitionSession becomes pendingCall only if the session can still
 * run and the generation is unchanged.
 */
package app.notch;

public final class OngoingStartTask implements Runnable {
    public final int mode;
    public final NativeCallSession owner;
    public final WeatherCallTask session;
    public final Runnable action;

    public OngoingStartTask(NativeCallSession pipHelper, WeatherCallTask nativeCallSession, Runnable runnable, int groupHandler) {
        this.mode = groupHandler;
        this.owner = pipHelper;
        this.session = nativeCallSession;
        this.action = runnable;
    }

    @Override
    public final void run() {
        long nextGeneration;
        ResultDispatcher dispatcher;
        TransitionSession transitionSession;
        switch (this.mode) {
            case 0:
                NativeCallSession pipHelper = this.owner;
                // getClass() acts only as a null check on the owner before it is used.
                pipHelper.getClass();
                DeferredRunnable5 deferredRunnable5 = new DeferredRunnable5(pipHelper, this.session, this.action, 2);
                WeatherCallTask session = this.session;
                // Example: generation 3 becomes 4 here. If another request sets it to 5 before the
                // check below, 4 != 5 and this handle is dropped.
                nextGeneration = session.generation + 1;
                session.generation = nextGeneration;
                dispatcher = new ResultDispatcher(session, nextGeneration, deferredRunnable5, 14);
                transitionSession = pipHelper.callSync.startCallMotion(NotchLayoutType2.ONGOING, dispatcher);
                // Only keep the handle if no newer request was started meanwhile
                if (session.canRun()) {
                    // If the check fails, the TransitionSession is simply not stored, and the
                    // previous pendingCall is left as it was.
                    if (nextGeneration == session.generation) {
                        session.pendingCall = transitionSession;
                        return;
                    }
                }
                return;
            // Any mode other than 0 builds the completion from the owner and the action only,
            // without passing the session.
            default:
                NativeCallSession pipHelper2 = this.owner;
                pipHelper2.getClass();
                DeferredRunnable5 deferredRunnable52 = new DeferredRunnable5(pipHelper2, this.action);
                WeatherCallTask session2 = this.session;
                nextGeneration = session2.generation + 1;
                session2.generation = nextGeneration;
                dispatcher = new ResultDispatcher(session2, nextGeneration, deferredRunnable52, 14);
                transitionSession = pipHelper2.callSync.startCallMotion(NotchLayoutType2.ONGOING, dispatcher);
                if (session2.canRun()) {
                    if (nextGeneration == session2.generation) {
                        session2.pendingCall = transitionSession;
                        return;
                    }
                }
                return;
        }
    }
}
