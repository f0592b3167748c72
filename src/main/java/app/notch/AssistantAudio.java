package app.notch;

/** Microphone state of the current assistant session, captured when the overlay is asked for. */
public final class AssistantAudio {
    /** True when the voice check ran and no recording used the microphone. */
    public static volatile boolean micIdle;

    private AssistantAudio() {
    }
}
