package app.notch;

/** One pooled decode job: the cache source it reads through and the pool it goes back to. */
public final class ThemedValue {
    public final ThemeSource source;
    public final AuthorityNode pool;

    public ThemedValue(ThemeSource source, AuthorityNode pool) {
        this.source = source;
        this.pool = pool;
    }
}
