package app.notch;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Allocates through ObjectInputStream.newInstance(Class, Class), running only Object's constructor. */
public final class ObjectInputStreamAllocator extends UnsafeAllocator {
    public final Method method;

    public ObjectInputStreamAllocator(Method method) {
        this.method = method;
    }

    @Override
    public final Object newInstance(Class type) throws IllegalAccessException, InvocationTargetException {
        String problem = PlatformAdapter.describeUninstantiable(type);
        if (problem != null) {
            throw new AssertionError("UnsafeAllocator is used for non-instantiable type: " + problem);
        }
        return method.invoke(null, type, Object.class);
    }
}
