/*
 * Abstract object transformation whose toString gives the concrete class's simple name, '@', and
 * the identity hash code in hexadecimal.
 */
package app.notch;

public abstract class ObjectDescriptor {
    public abstract Object transform(Object obj);

    @Override
    public final String toString() {
        return getClass().getSimpleName() + '@' + Integer.toHexString(System.identityHashCode(this));
    }
}
