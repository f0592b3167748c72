package app.notch;

import kotlin.jvm.functions.Function1;

/**
 * Key of a subtype of the element stored under baseKey: a lookup finds the element through
 * baseKey and keeps it only when safeCast accepts it.
 */
public final class DerivedKey implements ContextKey<KeyHolder> {
    public final ContextKey<?> baseKey;
    private final Function1<KeyHolder, KeyHolder> safeCast;

    public DerivedKey(ContextKey<?> baseKey, Function1<KeyHolder, KeyHolder> safeCast) {
        this.baseKey = baseKey instanceof DerivedKey ? ((DerivedKey) baseKey).baseKey : baseKey;
        this.safeCast = safeCast;
    }

    /** The element cast to this key's type, or null when it is not of that type. */
    public KeyHolder resolve(KeyHolder element) {
        return safeCast.invoke(element);
    }
}
