package app.notch;

/** The island layout switches stored together: triple island, double island and auto-expand. */
public final class IslandConfig {
    public final boolean tripleIsland;
    public final boolean doubleIsland;
    public final boolean autoExpand;

    public IslandConfig(boolean tripleIsland, boolean doubleIsland, boolean autoExpand) {
        this.tripleIsland = tripleIsland;
        this.doubleIsland = doubleIsland;
        this.autoExpand = autoExpand;
    }
}
