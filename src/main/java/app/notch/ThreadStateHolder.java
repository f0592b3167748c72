package app.notch;

/**
 * The thread states replaced by a context's ThreadElements, kept in fold order so that they can
 * be put back in reverse.
 */
public final class ThreadStateHolder {
    public final Transformer context;
    public final Object[] values;
    public final ThreadElement[] elements;
    public int count;

    public ThreadStateHolder(int size, Transformer context) {
        this.context = context;
        this.values = new Object[size];
        this.elements = new ThreadElement[size];
    }

    public void append(ThreadElement element, Object value) {
        values[count] = value;
        elements[count++] = element;
    }
}
