package app.notch;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Allocates through ObjectStreamClass.newInstance(Class, int) with the constructor id of Object. */
public final class ObjectStreamAllocator extends UnsafeAllocator {
    public final int constructorId;
    public final Method method;

    public ObjectStreamAllocator(int constructorId, Method method) {
        this.constructorId = constructorId;
        this.method = method;
    }

    @Override
    public final Object newInstance(Class type) throws IllegalAccessException, InvocationTargetException {
        String problem = PlatformAdapter.describeUninstantiable(type);
        if (problem != null) {
            throw new AssertionError("UnsafeAllocator is used for non-instantiable type: " + problem);
        }
        return method.invoke(null, type, constructorId);
    }
}
