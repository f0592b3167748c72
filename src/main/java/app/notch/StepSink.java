package app.notch;

/** Where a StepCounter publishes: every step pill of the registry it feeds. */
public final class StepSink {
    public final StepPillRegistry registry;

    public StepSink(StepPillRegistry registry) {
        this.registry = registry;
    }
}
