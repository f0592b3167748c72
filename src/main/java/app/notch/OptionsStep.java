package app.notch;

/**
 * Background step of a task set's restore chain: hands the request options on to the next step
 * (TransitionTask2 mode 1, expanded notch).
 */
public final class OptionsStep implements Producer {
    public final int kind;
    public final PendingTaskSet owner;
    public final NotifOptions options;

    public OptionsStep(PendingTaskSet owner, NotifOptions options, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.options = options;
    }

    @Override
    public final Object acquire() {
        return this.options;
    }
}
