package app.notch;

import java.util.ArrayList;

/**
 * Collects header lines for a HeaderList: names and values alternate in namesAndValues. add takes
 * lines as read from the wire, so names are not checked and values lose surrounding blanks.
 */
public final class HeaderBuilder {
    public final int kind;
    public final ArrayList namesAndValues = new ArrayList(20);

    public HeaderBuilder(int kind) {
        this.kind = kind;
    }

    public HeaderBuilder add(String name, String value) {
        this.namesAndValues.add(name);
        this.namesAndValues.add(value.trim());
        return this;
    }

    public HeaderList build() {
        return new HeaderList((String[]) this.namesAndValues.toArray(new String[0]));
    }
}
