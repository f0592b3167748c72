package app.notch;

import java.util.function.BooleanSupplier;

/** Kind 2: whether the loader still wants this source's result (the source is still its current one). */
public final class SourceSupplier implements BooleanSupplier {
    public final int kind;
    public final NotifySource source;
    public final NotifySourceLoader loader;

    public SourceSupplier(int kind, NotifySource source, NotifySourceLoader loader) {
        this.kind = kind;
        this.source = source;
        this.loader = loader;
    }

    @Override
    public final boolean getAsBoolean() {
        return loader.isCurrent(source);
    }
}
