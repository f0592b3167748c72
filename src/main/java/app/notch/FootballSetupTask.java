/*
 * Runs one of two score-fetch setups, chosen by which constructor built it, since the two
 * constructors differ only in parameter order. Mode 0 first checks the football configuration
 * while holding the ScoreLock, then submits a ScoreFetchTask with flag 0 and a result handler with
 * flag 1. Mode 1 skips the check and uses the reverse flags. Both paths advance state.generation
 * to get a token and bind it to a ResultDispatcher. The returned canceler is stored as
 * state.pending only if the state is still uncancelled and no newer generation has begun.
 */
package app.notch;

public final class FootballSetupTask implements Runnable {

    /**
     * 0 from the (host, lock, state) constructor, 1 from the (host, state, lock) one.
     */
    public final int mode;

    public final IslandContext host;
    public final ActionState state;
    public final ScoreLock lock;

    public FootballSetupTask(IslandContext host, ScoreLock lock, ActionState state) {
        this.mode = 0;
        this.host = host;
        this.lock = lock;
        this.state = state;
    }

    public FootballSetupTask(IslandContext host, ActionState state, ScoreLock lock) {
        this.mode = 1;
        this.host = host;
        this.state = state;
        this.lock = lock;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                IslandContext islandContext = this.host;
                ScoreLock scoreLock = this.lock;
                ActionState state = this.state;
                android.accessibilityservice.AccessibilityService service = islandContext.service;
                android.content.SharedPreferences prefs = (android.content.SharedPreferences) islandContext.prefs.secondary;

                synchronized (scoreLock) {
                    // The config read and the stored match-id read both happen while holding the
                    // shared lock.
                    LiveConfig overlays = RenderHelper.getAppDetails(service);

                    // A missing config and a missing URL are both treated as an empty URL.
                    String baseUrl = (overlays != null) ? overlays.getFootBaseUrl() : null;
                    if (baseUrl == null) {
                        baseUrl = "";
                    }

                    boolean isInCurrentMode = !baseUrl.isEmpty();

                    // A non-empty base URL throws here, so this path goes on to submit a fetch
                    // only when no football base URL is configured.
                    if (isInCurrentMode) {
                        throw new UnboundStateException("aa.e0.h0 -> aa.r.d actual configured football API initialization");
                    }

                    try {
                        prefs.getLong("key_foot_ball_current_match_id", 0L);
                    } catch (Exception e) {
                    }
                }

                ScoreResultHandler tx = new ScoreResultHandler(islandContext, scoreLock, state, 1);
                // A cancelled state submits nothing.
                if (!state.cancelled) {
                    // Example: generation 4 gives token 5; if another submission moves generation
                    // to 6 before submitAsync returns, this canceler is not stored.
                    long token = state.generation + 1;
                    state.generation = token;
                    ResultDispatcher dispatcher = new ResultDispatcher(state, token, tx, 10);
                    ListenerCanceler canceler = islandContext.submitAsync(new ScoreFetchTask(islandContext, scoreLock, 0), dispatcher);
                    if (!state.cancelled && state.generation == token) {
                        state.pending = canceler;
                    }
                }
                break;

            default:
                IslandContext islandContext2 = this.host;
                // Throws NullPointerException here if host is null, before any state is touched.
                islandContext2.getClass();
                ActionState state2 = this.state;
                ScoreLock scoreLock2 = this.lock;

                // The flags are the reverse of mode 0: handler 0, fetch 1.
                ScoreResultHandler tx2 = new ScoreResultHandler(islandContext2, scoreLock2, state2, 0);
                if (!state2.cancelled) {
                    long token = state2.generation + 1;
                    state2.generation = token;
                    ResultDispatcher dispatcher = new ResultDispatcher(state2, token, tx2, 10);
                    ListenerCanceler canceler = islandContext2.submitAsync(new ScoreFetchTask(islandContext2, scoreLock2, 1), dispatcher);
                    if (!state2.cancelled && state2.generation == token) {
                        state2.pending = canceler;
                    }
                }
                break;
        }
    }
}
