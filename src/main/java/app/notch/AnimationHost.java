package app.notch;

/** Receives animation frames from the frame source an AuthorityNode (kinds 4 and 10) drives. */
public interface AnimationHost {
    void onAnimationFrame(long frameTimeNanos);
}
