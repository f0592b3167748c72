/*
 * Abstract subtype of AbstractBaseHolder that adds no members of its own.
 */
package app.notch;

public abstract class ExtendedBaseTask extends AbstractBaseHolder {
}
