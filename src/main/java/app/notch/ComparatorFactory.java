package app.notch;

import java.util.ArrayList;
import java.util.function.Function;

/**
 * Small functions chosen by kind: 0 makes a new list for a map key; the others give the key
 * that identifies a list item (tool, app package or contact key) for the uniqueness checks.
 */
public final class ComparatorFactory implements Function {
    public final int kind;

    public ComparatorFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object item) {
        switch (kind) {
            case 0:
                return new ArrayList();
            // Tools: the tile a holder stands for.
            case 6:
            case 9:
                return ((ToolHolder) item).tool;
            // Apps: the package key.
            case 3:
            case 4:
            case 7:
            case 10:
                return ((AppEntry) item).appKey;
            // Favourite contacts: "id:::phone".
            case 5:
            case 8:
                return ((Contact) item).key;
            default:
                throw new IllegalStateException("Unknown ComparatorFactory kind " + kind);
        }
    }
}
