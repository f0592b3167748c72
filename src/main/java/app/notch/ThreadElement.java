package app.notch;

/**
 * A context element that installs its own per-thread state while its coroutine runs on a
 * thread; updateThreadContext returns the state it replaced.
 */
public interface ThreadElement extends KeyHolder {
    Object updateThreadContext(Transformer context);
}
