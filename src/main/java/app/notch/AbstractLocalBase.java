/*
 * Abstract subclass of ViewBase that adds no members of its own.
 */
package app.notch;

public abstract class AbstractLocalBase extends ViewBase{
}
