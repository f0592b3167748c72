/*
 * Abstract subclass of RenderHelper that declares nothing of its own.
 */
package app.notch;

public abstract class AbstractBase extends RenderHelper {
}
