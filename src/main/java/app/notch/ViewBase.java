/*
 * An abstract ExtendedBaseTask subtype that adds no members of its own.
 */
package app.notch;

public abstract class ViewBase extends ExtendedBaseTask {
}
