/*
 * Single-method contract that supplies an untyped Object on demand.
 */
package app.notch;

public interface ValueProvider {
    public abstract Object get();
}
