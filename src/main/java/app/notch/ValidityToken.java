package app.notch;

/**
 * Snapshot of an entry's permission attempt. It is valid only while the post it was taken for (the
 * entry's version), the attempt, the state and the global epoch all still match.
 */
public final class ValidityToken {
    public final LockedState entry;
    public final long generation;
    public final long entryVersion;
    public final long epoch;
    public final VoipState state;

    public ValidityToken(LockedState entry, long generation, long entryVersion, long epoch,
            VoipState state) {
        this.entry = entry;
        this.generation = generation;
        this.entryVersion = entryVersion;
        this.epoch = epoch;
        this.state = state;
    }

    public boolean isValid() {
        // Reads under the shared lock, so all four checks see one consistent state.
        synchronized (CallHandoff.lock) {
            return CallHandoff.isCurrent(entry, generation)
                    && entry.attempt == entryVersion
                    && entry.voipState == state
                    && epoch == CallHandoff.epoch.get();
        }
    }
}
