/*
 * Adds no members; implementers need only AutoCloseable's close.
 */
package app.notch;

public interface ResourceHandle extends AutoCloseable {
}
