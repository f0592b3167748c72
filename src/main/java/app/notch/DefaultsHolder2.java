/*
 * Holds one static int constant, assigned zero when the class loads.
 */
package app.notch;

public abstract class DefaultsHolder2 extends DispatchingContext {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }
}
