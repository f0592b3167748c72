package app.notch;

import java.util.ArrayList;

/**
 * One shared small-weather request. It records the commit counter and settings counter slot 0 at
 * creation, so a result is accepted only while neither has moved on; waiters are the callers
 * joined to it until it finishes.
 */
public final class SmallWeatherRequest {
    public final long timestamp;
    public SizedLruCache stateFilter;
    public LocationEvidence evidence;
    /** Settings version of the weather controller, or -1 when it is not used. */
    public final long generation;
    public final long commitCounter = EditorCommit.COMMIT_COUNTER.get();
    public final long requestValue = SettingsHelper.counters.get(0);
    public final ArrayList<ToggleState2> waiters = new ArrayList<>();
    public OverlaySession session;
    public boolean started;

    public SmallWeatherRequest(long timestamp, SizedLruCache stateFilter, LocationEvidence evidence, long generation) {
        this.timestamp = timestamp;
        this.stateFilter = stateFilter;
        this.evidence = evidence;
        this.generation = generation;
    }
}
