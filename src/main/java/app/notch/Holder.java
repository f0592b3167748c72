package app.notch;

/**
 * Hands out one value; clear lets the holder drop whatever it keeps for it.
 */
public interface Holder {
    Object get();

    void clear();
}
