package app.notch;

import java.util.function.Consumer;

/** Hands a loaded value to the target, only while the source is still the loader's current one. */
public final class SourceResultConsumer implements Consumer {
    public final NotifySourceLoader loader;
    public final SourceTarget target;
    public final NotifySource source;
    public final int kind;

    public SourceResultConsumer(NotifySourceLoader loader, SourceTarget target, NotifySource source, int kind) {
        this.loader = loader;
        this.target = target;
        this.source = source;
        this.kind = kind;
    }

    @Override
    public final void accept(Object value) {
        if (loader.isCurrent(source)) {
            target.onSourceLoaded(source, value);
        }
    }
}
