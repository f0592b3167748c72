package app.notch;

import kotlin.jvm.functions.Function1;

/** Casts a context element to DispatchingContext, or yields null. */
public final class DispatcherCast implements Function1<KeyHolder, KeyHolder> {
    public static final DispatcherCast INSTANCE = new DispatcherCast();

    @Override
    public KeyHolder invoke(KeyHolder element) {
        return element instanceof DispatchingContext ? element : null;
    }
}
