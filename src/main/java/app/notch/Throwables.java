/*
 * Finds Throwable's public addSuppressed method that takes one Throwable by reflection, once, at
 * class load, and keeps it in a static field. The field is null when no such method is found. The
 * scan compares each method's name first and then its parameter list.
 */
package app.notch;

import java.lang.reflect.Method;

public abstract class Throwables {
    public static final Method addSuppressedMethod;

    static {
        Method candidate;
        boolean singleParameter;
        Method[] methods = Throwable.class.getMethods();
        Preconditions.requireNonNull(methods);
        int length = methods.length;
        int i = 0;
        int index = 0;
        // Linear scan: the loop breaks with candidate set on the first match, and running past the
        // end sets candidate to null.
        while (true) {
            if (index >= length) {
                candidate = null;
                break;
            }
            candidate = methods[index];
            if (Preconditions.objectsEqual(candidate.getName(), "addSuppressed")) {
                Class[] parameterTypes = candidate.getParameterTypes();
                Preconditions.requireNotNullLabel(parameterTypes, "getParameterTypes(...)");
                if (parameterTypes.length == 1) {
                    singleParameter = true;
                } else {
                    singleParameter = false;
                }
                Class parameterType = null;
                if (singleParameter) {
                    parameterType = parameterTypes[0];
                }
                // A method with any other parameter count leaves parameterType null, which never
                // equals Throwable.class, so it is skipped.
                if (Preconditions.objectsEqual(parameterType, Throwable.class)) {
                    break;
                }
            }
            index++;
        }
        addSuppressedMethod = candidate;
        int length2 = methods.length;
        while (true) {
            if (i >= length2) {
                break;
            }
            Method method = methods[i];
            if (Preconditions.objectsEqual(method.getName(), "getSuppressed")) {
                break;
            }
            i++;
        }
    }
}
