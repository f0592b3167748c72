package app.notch;

import java.lang.reflect.Method;

/**
 * Undoes one reflective listener registration: `method` is invoked on `target` with `argument`
 * (the remover, the tracker and the registered proxy).
 */
public final class ListenerInvoker {
    public final Method method;
    public final Object target;
    public final Object argument;

    public ListenerInvoker(Method method, Object target, Object argument) {
        this.method = method;
        this.target = target;
        this.argument = argument;
    }
}
