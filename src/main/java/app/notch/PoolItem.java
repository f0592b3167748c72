package app.notch;

/** A blank object handed out by a factory pool; its verifier tracks whether it is back in the pool. */
public final class PoolItem implements Poolable {
    private final StateVerifier stateVerifier = new StateVerifier();

    @Override
    public StateVerifier getStateVerifier() {
        return stateVerifier;
    }
}
