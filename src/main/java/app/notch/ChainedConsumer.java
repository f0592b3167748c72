package app.notch;

import java.util.function.Consumer;

/**
 * Kind 0: the answer of the music step it follows (ServiceTask 5: a playing session is followed).
 * With one, the source's wait ends and the music island shows it (ActionTask4 kind 0); without,
 * the media session state is read again and handed to next (a TimerUpdateConsumer that keeps the
 * original deadline).
 */
public final class ChainedConsumer implements Consumer {
    public final MusicIslandController controller;
    public final BindingHost host;
    public final Consumer next;
    public final int kind;

    public ChainedConsumer(MusicIslandController controller, BindingHost host, Consumer next, int kind) {
        this.controller = controller;
        this.host = host;
        this.next = next;
        this.kind = kind;
    }

    @Override
    public void accept(Object playing) {
        if (kind != 0) {
            throw new IllegalStateException("Unknown kind " + kind);
        }
        if (Boolean.TRUE.equals(playing)) {
            // The wait's timeout (posted under the source's token) goes with the wait.
            host.owner.handler.removeCallbacksAndMessages(host.token);
            host.post(new ActionTask4(0, host, controller));
            return;
        }
        host.submit(new MediaSessionSupplier(controller, 3), next);
    }
}
