package app.notch;

/**
 * A {@link Runnable} that wraps the result with code 6 and delivers it to the owner for the target.
 */
public final class DispatchRunnable6 implements Runnable {

    public final int kind;
    public final LocationRequester owner;
    public final OverlaySession target;
    public final RuntimeException result;

    public DispatchRunnable6(LocationRequester owner, OverlaySession target, RuntimeException result, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
        this.result = result;
    }

    @Override
    public void run() {
        // Always wraps the result with code 6.
        ComplexColor errorResult = ComplexColor.ofError(6, result);
        // Both branches deliver the same result, so kind does not change what the owner receives.
        if (kind == 0) {
            owner.deliver(target, errorResult);
        } else {
            owner.deliver(target, errorResult);
        }
    }
}
