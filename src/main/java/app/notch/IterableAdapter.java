/*
 * Wraps either an ArrayList or a MultiCollection as an Iterable, picked by kind. Kind 0 returns
 * the list's own iterator; any other value builds a new MultiIterator over the collection. The
 * source is cast on every iterator() call.
 */
package app.notch;

import java.util.ArrayList;
import java.util.Iterator;

public final class IterableAdapter implements Iterable {
    public final int kind;
    public final Object source;

    public IterableAdapter(final Object brand, final int callSite) {
        this.kind = callSite;
        this.source = brand;
    }

    @Override
    public final Iterator iterator() {
        switch (kind) {
            case 0: {
                return ((ArrayList) this.source).iterator();
            }
            default: {
                MultiCollection multi = (MultiCollection) this.source;
                return new MultiIterator(multi);
            }
        }
    }
}
