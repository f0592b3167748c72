package app.notch;

import java.util.function.Consumer;

/**
 * Kind 0: once the music step it follows has finished, the media session state is read again and
 * handed to next (a TimerUpdateConsumer that keeps the original deadline).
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
    public void accept(Object ignored) {
        if (kind != 0) {
            throw new IllegalStateException("Unknown kind " + kind);
        }
        host.submit(new MediaSessionSupplier(controller, 3), next);
    }
}
