package app.notch;

import java.util.function.Consumer;

/**
 * Last step of a music info update: once the secondary work of the chain is done, the binding
 * host completes, TRUE when the shown snapshot was an active one.
 */
public final class MusicInfoConsumer implements Consumer {
    public final MusicIslandController owner;
    public final MusicSnapshot info;
    public final BindingHost host;
    public final int kind;

    public MusicInfoConsumer(MusicIslandController owner, MusicSnapshot info, BindingHost host, int kind) {
        this.owner = owner;
        this.info = info;
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final void accept(Object result) {
        host.complete(info != null && info.active ? Boolean.TRUE : Boolean.FALSE, null);
    }
}
