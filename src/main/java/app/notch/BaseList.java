package app.notch;

import java.util.AbstractList;

/**
 * Read-only list whose subclasses report their size through getSize().
 */
public abstract class BaseList extends AbstractList {
    public abstract int getSize();

    @Override
    public final int size() {
        return getSize();
    }
}
