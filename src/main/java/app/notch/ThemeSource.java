package app.notch;

/** Holds the source a cache or scoped instance is built from; get() hands it to whoever needs it. */
public final class ThemeSource {
    private final Object source;

    public ThemeSource(Object source) {
        this.source = source;
    }

    public Object get() {
        return source;
    }
}
