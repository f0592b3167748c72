/*
 * Base for named items. The constructor passes name to Preconditions.checkParameterNonNull, stores
 * the enabled flag and starts timestamp at -1. toString returns the name, and subclasses supply
 * read().
 */
package app.notch;

public abstract class NamedItem {
    /**
     * {@code non-null;} name of the item
     */
    public final String name;
    public final boolean enabled;
    public ItemGroup parent;
    public long timestamp;

    public NamedItem(String name, boolean enabled) {
        super();

        Preconditions.checkParameterNonNull(name, "name");

        this.name = name;
        this.enabled = enabled;
        this.timestamp = -1;
    }

    public abstract long read();

    @Override
    public final String toString() {
        return name;
    }
}
