package app.notch;

import android.view.Choreographer;

/** The Choreographer callback of an AuthorityNode of kind 4: each frame goes to its AnimationHost. */
public final class FrameCallbackAdapter implements Choreographer.FrameCallback {
    public final AuthorityNode node;

    public FrameCallbackAdapter(AuthorityNode node) {
        this.node = node;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        ((AnimationHost) this.node.first).onAnimationFrame(frameTimeNanos);
    }
}
