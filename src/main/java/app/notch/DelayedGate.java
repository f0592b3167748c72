package app.notch;

/**
 * Runs an action once a membership check lets it through. Kind 12 applies the brand icon style
 * in argument through the AuthorityNode in target.
 */
public final class DelayedGate implements Runnable {
    public final Object target;
    public final int kind;
    public final Object argument;

    public DelayedGate(Object target, int kind, Object argument) {
        this.target = target;
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public void run() {
        ((AuthorityNode) this.target).applyBrandIcons((String) this.argument);
    }
}
