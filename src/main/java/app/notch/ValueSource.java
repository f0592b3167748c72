/*
 * Supplies one value on demand through getValue.
 */
package app.notch;

public interface ValueSource {
    Object getValue();
}
