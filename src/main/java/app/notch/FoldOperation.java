package app.notch;

/** One step of a context fold: combines the value so far with the next element. */
public interface FoldOperation {
    Object apply(Object accumulated, KeyHolder element);
}
