/*
 * Declares a single method that returns a Copyable copy of its implementer.
 */
package app.notch;

public interface Copyable {

    public abstract Copyable copy();
}
