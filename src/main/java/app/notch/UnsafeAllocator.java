/*
 * Picks, once at class load, a way to allocate objects other than through their declared
 * constructors. It tries sun.misc.Unsafe.allocateInstance first, then
 * ObjectStreamClass.newInstance, then ObjectInputStream.newInstance, and otherwise uses a
 * FallbackAllocator. Each attempt reflects into a private member and makes it accessible, and any
 * exception moves on to the next option. The chosen strategy is exposed as INSTANCE.
 */
package app.notch;

import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class UnsafeAllocator {
    public static final UnsafeAllocator INSTANCE;
    public abstract Object newInstance(Class cls) throws IllegalAccessException, InvocationTargetException;

    static {
        UnsafeAllocator allocator;
        try {
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            Field declaredField = unsafeClass.getDeclaredField("theUnsafe");
            declaredField.setAccessible(true);
            // theUnsafe is a static field, so it is read with a null receiver.
            Object unsafe = declaredField.get(null);
            allocator = new ReflectiveAllocator(unsafeClass.getMethod("allocateInstance", Class.class), unsafe);
        } catch (Exception unused) {
            try {
                Method declaredMethod = ObjectStreamClass.class.getDeclaredMethod("getConstructorId", Class.class);
                declaredMethod.setAccessible(true);
                // Looks up Object's constructor id once, for later use with newInstance.
                int constructorId = ((Integer) declaredMethod.invoke(null, Object.class)).intValue();
                Method declaredMethod2 = ObjectStreamClass.class.getDeclaredMethod("newInstance", Class.class, Integer.TYPE);
                declaredMethod2.setAccessible(true);
                allocator = new ObjectStreamAllocator(constructorId, declaredMethod2);
            } catch (Exception unused2) {
                try {
                    Method declaredMethod3 = ObjectInputStream.class.getDeclaredMethod("newInstance", Class.class, Class.class);
                    declaredMethod3.setAccessible(true);
                    allocator = new ObjectInputStreamAllocator(declaredMethod3);
                } catch (Exception unused3) {
                    allocator = new FallbackAllocator();
                }
            }
        }
        INSTANCE = allocator;
    }
}
