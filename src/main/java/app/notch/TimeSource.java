package app.notch;

/** A view that tells how long its own animation runs, so a pager waits at least that long on its page. */
public interface TimeSource {
    long getTimeMillis();
}
