/*
 * Abstract subtype of RenderHelper that adds no members of its own.
 */
package app.notch;

public abstract class BaseHelper extends RenderHelper {
}
