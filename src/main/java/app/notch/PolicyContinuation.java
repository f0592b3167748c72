/*
 * Continuation contract for a charging policy: callers query its timing and state, then report a
 * result or an error. The three default hooks throw IllegalStateException unless an implementation
 * overrides them.
 */
package app.notch;

public interface PolicyContinuation {
    boolean isActive();

    long getStartTime();

    long getDuration();

    long getTimeout();

    default void onUnbound() {
        throw new IllegalStateException("Unbound charging g2 policy continuation");
    }

    boolean onChargingResult(IslandPresentation config);

    default void onReturn() {
       throw new IllegalStateException("Unbound charging d2/o0 return continuation");
    }

    void onError(String msg);

    default void onSourceOpening() {
        throw new IllegalStateException("Unbound source opening continuation");
    }
}
