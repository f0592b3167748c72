package app.notch;

import java.util.LinkedHashMap;

/**
 * The step pills shown by one island, keyed by the page that owns each; failures while showing a
 * count go to the island's error report.
 */
public final class StepPillRegistry {
    public final IslandContext controller;
    public final LinkedHashMap<Object, StepPill> pills = new LinkedHashMap<>();

    public StepPillRegistry(IslandContext controller) {
        this.controller = controller;
    }
}
