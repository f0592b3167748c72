package app.notch;

import java.util.function.BooleanSupplier;

/**
 * Liveness check handed to music work (icon loads, media session work, chained sources, the
 * launch step): the work counts only while its source is still valid. kind tells the call sites
 * apart (0 loads, 1 launch/hide, 2 chained work); all ask the same.
 */
public final class MusicRequest implements BooleanSupplier {
    public final BindingHost source;
    public final int kind;

    public MusicRequest(BindingHost source, int kind) {
        this.source = source;
        this.kind = kind;
    }

    @Override
    public boolean getAsBoolean() {
        return source.isValid();
    }
}
