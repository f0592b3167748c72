/*
 * Immutable holder for three reflected Method objects, stored as passed with no null checks and
 * read through the public final fields.
 */
package app.notch;

import java.lang.reflect.Method;

public final class MethodTriple {
    public final Method firstMethod;
    public final Method secondMethod;
    public final Method thirdMethod;

    public MethodTriple(final Method firstMethod, final Method secondMethod, final Method thirdMethod) {
        this.firstMethod = firstMethod;
        this.secondMethod = secondMethod;
        this.thirdMethod = thirdMethod;
    }
}
