package app.notch;

/**
 * Reads the island switch for a clock page off the main thread: the cached value when there is
 * one, else the stored preference (which also fills the cache).
 */
public final class AlarmCallback implements Producer {
    public final ClockPageController owner;

    public AlarmCallback(ClockPageController owner) {
        this.owner = owner;
    }

    @Override
    public final Object acquire() {
        IslandAnimationController settings = owner.clockService;
        Boolean cached = settings.islandEnabled;
        if (cached != null) return cached;
        return settings.loadIslandEnabled();
    }
}
