/*
 * UnsafeAllocator that creates instances by invoking a reflective Method on target with the class
 * as its only argument.
 */
package app.notch;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectiveAllocator extends UnsafeAllocator{
    public final Method method;
    public final Object target;

    public ReflectiveAllocator(Method method, Object object){
        this.method = method;
        target = object;
    }

    @Override
    public final Object newInstance(Class type) throws IllegalAccessException, InvocationTargetException{
        String baka = PlatformAdapter.describeUninstantiable(type);
        // A non-null description marks the type as not instantiable, and the AssertionError names
        // it; reflection exceptions from invoke propagate.
        if (baka != null) {
            throw new AssertionError("UnsafeAllocator is used for non-instantiable type: " + baka);
        } else {
            return method.invoke(target, new Object[] { type });
        }
    }
}
