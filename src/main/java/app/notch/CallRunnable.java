/*
 * Drives two steps for a WeatherCallTask: mode 0 requests the INCOMING_SYSTEM_CALL layout and
 * chains mode 1, which starts the INCOMING transition and chains CallbackRunnable2. Each step
 * bumps the task's generation and hands it to its ResultDispatcher, so results of an older step
 * can be told apart.
 */
package app.notch;

public final class CallRunnable implements Runnable {
    public final CallTimeout owner;
    public final WeatherCallTask state;
    public final int mode;

    public CallRunnable(CallTimeout owner, WeatherCallTask state, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.state = state;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
            CallTimeout owner = this.owner;
            WeatherCallTask state = this.state;
            CallRunnable next = new CallRunnable(owner, state, 1);
            long generation = state.generation + 1L;
            state.generation = generation;
            ResultDispatcher callback = new ResultDispatcher(state, generation, next, 14);
            ActionState action = owner.host.layouts.request(
                NotchLayoutType.INCOMING_SYSTEM_CALL,
                false,
                callback
            );
            // The handle is stored only if the task can still run and nothing bumped the
            // generation during the request; generation 5 is kept only if state.generation is
            // still 5.
            if (state.canRun() && generation == state.generation) {
                state.pendingCall = action;
            }
                return;
            }
            default: {
            CallTimeout owner = this.owner;
            WeatherCallTask state = this.state;
            CallbackRunnable2 next = new CallbackRunnable2(state, 9);
            long generation = state.generation + 1L;
            state.generation = generation;
            ResultDispatcher callback = new ResultDispatcher(state, generation, next, 14);
            TransitionSession action = owner.host.transitions.start(NotchLayoutType2.INCOMING, callback);
            // Same guard for the transition handle.
            if (state.canRun() && generation == state.generation) {
                state.pendingCall = action;
            }
                return;
            }
        }
    }
}
