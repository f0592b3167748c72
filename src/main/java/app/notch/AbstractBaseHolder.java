/*
 * Abstract BaseHolder subtype that adds no members of its own.
 */
package app.notch;

public abstract class AbstractBaseHolder extends BaseHolder {
}
