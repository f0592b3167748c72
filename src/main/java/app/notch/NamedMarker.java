package app.notch;

/**
 * A unique marker value compared by identity, such as NO_DECISION; its name only helps debugging.
 */
public final class NamedMarker {
    public final int kind;
    public final String name;

    public NamedMarker(int kind, String name) {
        this.kind = kind;
        this.name = name;
    }

    @Override
    public String toString() {
        return "<" + name + ">";
    }
}
