/*
 * Chooses the ReflectionSupport once, when the class loads. It uses the Kotlin full-reflection
 * factory if that class loads, instantiates and casts, and a plain ReflectionSupport otherwise.
 * createKotlinClass wraps a Java class in a ClassRef.
 */
package app.notch;

public abstract class ReflectionHolder {

    public static final ReflectionSupport FACTORY;

    static {
        ReflectionSupport factoryImpl = null;

        try {
            Class<?> implClass = Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl");
            // newInstance calls the public no-argument constructor. Only the four exceptions
            // listed below are swallowed, and any other failure propagates out of class
            // initialisation.
            Object instance = implClass.newInstance();
            factoryImpl = (ReflectionSupport) instance;
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            // Full reflection is unavailable; the default factory is used below
        }

        // The fallback guarantees that FACTORY is never null.
        if (factoryImpl == null) {
            factoryImpl = new ReflectionSupport();
        }

        FACTORY = factoryImpl;
    }

    public static ClassRef createKotlinClass(Class<?> clazz) {
        FACTORY.getClass();
        return new ClassRef(clazz);
    }
}
