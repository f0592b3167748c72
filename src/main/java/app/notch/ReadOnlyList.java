package app.notch;

/** A list read by index, as MultiIterator walks it. */
public interface ReadOnlyList {
    int getSize();

    Object get(int index);
}
