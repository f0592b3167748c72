package app.notch;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * A bound one-argument function reference: invoke calls the receiver's method `name` (declared on
 * `owner`) with the argument.
 */
public final class ReflectiveCallback extends FunctionReferenceImpl implements Function1 {
    public ReflectiveCallback(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }

    @Override
    public Object invoke(Object value) {
        Object receiver = getBoundReceiver();
        try {
            for (Method m : ((Class<?>) ((kotlin.jvm.internal.ClassBasedDeclarationContainer) getOwner()).getJClass()).getMethods()) {
                if (m.getName().equals(getName()) && m.getParameterTypes().length == 1
                        && (value == null || m.getParameterTypes()[0].isInstance(value))) {
                    m.invoke(receiver, value);
                    return Unit.INSTANCE;
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new IllegalStateException(cause);
        }
        throw new IllegalStateException("No method " + getName() + " on " + getOwner());
    }
}
