/*
 * Carries out one step of the score refresh chain on a native scene, with kind choosing the step.
 * Kind 0 takes an enabled flag, checks the cricket configuration under the lock, then requests a
 * CRICKET_SCORE owner that reports back to a kind-2 consumer. Kind 1 handles football. When
 * enabled, it swaps a new fetch into the lock's holder and runs it at once. When disabled, it
 * cancels the current fetch and requests a FOOTBALL_SCORE owner. Other kinds check the cricket
 * base URL and complete the state.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;

import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

public final class ScoreRefreshConsumer implements Consumer {
    public final ActionState state;
    public final ScoreLock lock;
    public final NativeScene host;
    public final int kind;

    public ScoreRefreshConsumer(NativeScene host, ScoreLock lock, ActionState state, int kind) {
        this.kind = kind;
        this.host = host;
        this.lock = lock;
        this.state = state;
    }

    @Override
    public final void accept(Object value) {
        // Only kinds 0 and 1 have cases. Every other kind leaves the switch and runs the code
        // after it.
        switch (this.kind) {
            case 0: {
                NativeScene host = this.host;
                ScoreLock lock = this.lock;
                ActionState state = this.state;
                // Unboxing a null value throws NullPointerException.
                Boolean enabled = (Boolean)value;
                host.getClass();
                if (enabled) {
                    AccessibilityService activeService = host.service;
                    // Set when cricket scores are enabled, configured and list the selected country.
                    boolean ok = false;
                    Object object = lock;
                    synchronized (object) {
                        LiveConfig config = RenderHelper.getAppDetails(activeService);
                        if (config != null && "1".equals(config.getCriScoreModule()) && !ScoreLock.isBlank(config.getCriBaseUrl()) && !ScoreLock.isBlank(config.getCriCountries())) {
                            String resolveSelectedTeam = lock.resolveSelectedTeam(activeService);
                            // Matching ignores case and surrounding spaces. A team "india" matches
                            // a country list "India, Australia", because each entry is split on
                            // commas, trimmed and lowercased with Locale.ROOT.
                            String team = resolveSelectedTeam.toLowerCase(Locale.ROOT);
                            for (String country : config.getCriCountries().split(",")) {
                                if (country.trim().toLowerCase(Locale.ROOT).equals(team)) {
                                    ok = true;
                                    break;
                                }
                            }
                        }
                    }
                    // A passing check makes accept throw InvalidStateException instead of
                    // requesting the owner.
                    if (ok) throw new InvalidStateException("p2.f actual enabled/configured cricket refresh");
                }
                ScoreRefreshConsumer cricketConfig = new ScoreRefreshConsumer(host, lock, state, 2);
                if (!state.cancelled) {
                    // The generation is bumped, so generation 4 gives sequence 5. The child is
                    // stored only if no cancellation and no newer request changed the generation
                    // while newTypedOwner ran.
                    long sequence = 1L + state.generation;
                    state.generation = sequence;
                    ResultDispatcher dispatcher = new ResultDispatcher(state, sequence, cricketConfig, 10);
                    ActionState child = host.newTypedOwner(NotchLayoutType.CRICKET_SCORE, dispatcher);
                    if (!state.cancelled && state.generation == sequence) {
                        state.pending = child;
                    }
                }
                return;
            }
            case 1: {
                NativeScene host = this.host;
                ScoreLock lock = this.lock;
                ActionState state = this.state;
                Boolean enabled = (Boolean)value;
                host.getClass();
                if (enabled) {
                    Object object;
                    Object lock2 = object = lock;
                    // Waits until no other thread holds the lock.
                    synchronized (lock2) {
                    }
                    BackgroundTask fetchTask = new BackgroundTask(host, state, lock, 10);
                    FutureTask homeTask = new FutureTask(fetchTask);
                    FutureCancellable replacement = new FutureCancellable(homeTask, 1);
                    object = lock;
                    // The old fetch is cancelled and the replacement installed under the lock, so
                    // the holder never keeps two live fetches.
                    synchronized (object) {
                        FutureCancellable cancelable = (FutureCancellable)lock.holder.current;
                        if (cancelable != null) {
                            cancelable.cancel();
                        }
                        lock.holder.current = replacement;
                    }
                    // FutureTask.run executes on the calling thread and keeps any exception inside
                    // the future, so state completes either way.
                    homeTask.run();
                    state.complete(null);
                    return;
                }
                Object object = lock;
                synchronized (object) {
                    FutureCancellable cancelable = (FutureCancellable)lock.holder.current;
                    if (cancelable != null) {
                        cancelable.cancel();
                    }
                }
                UnitConsumer footballResult = new UnitConsumer(state, 5);
                // Same generation guard as kind 0. The child is dropped if the state is cancelled
                // or a newer request bumped the generation.
                if (state.cancelled) return;
                long sequence = 1L + state.generation;
                state.generation = sequence;
                ResultDispatcher dispatcher = new ResultDispatcher(state, sequence, footballResult, 10);
                ActionState child = host.newTypedOwner(NotchLayoutType.FOOTBALL_SCORE, dispatcher);
                if (state.cancelled) return;
                if (state.generation != sequence) return;
                state.pending = child;
                return;
            }
            default: break;
        }
        NativeScene host = this.host;
        ScoreLock lock = this.lock;
        ActionState state = this.state;
        AccessibilityService activeService = host.service;
        Object object = lock;
        synchronized (object) {
            LiveConfig config = RenderHelper.getAppDetails(activeService);
            // A configured cricket base URL makes this step throw UnboundStateException. Otherwise
            // the state completes with null.
            if (config != null && !ScoreLock.isBlank(config.getCriBaseUrl())) {
                throw new UnboundStateException("p2.l actual configured cricket repository initialization");
            }
        }
        state.complete(null);
    }
}
