package app.notch;

/** Override base implementation to assure all instances are equivalent. */
public final class DefaultKey extends BaseKey {
    public static final DefaultKey instance = new DefaultKey();

    /**
     * Any two DefaultKey instances compare equal and share one class-based hash, so all act as one
     * key.
     */
    @Override
    public final boolean equals(Object o) {
        return o instanceof DefaultKey;
    }

    @Override
    public final int hashCode() {
        return DefaultKey.class.hashCode();
    }
}
