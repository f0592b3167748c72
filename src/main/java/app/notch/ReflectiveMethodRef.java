/*
 * Passes a Class to DomainFilter, adding no members of its own.
 */
package app.notch;

public final class ReflectiveMethodRef extends DomainFilter {

    public ReflectiveMethodRef(Class<?> clazz) throws NoSuchMethodException {
        super(clazz);
    }

}
