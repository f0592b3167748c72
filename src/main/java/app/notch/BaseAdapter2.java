/*
 * Abstract RenderHelper subtype that adds no members of its own.
 */
package app.notch;

public abstract class BaseAdapter2 extends RenderHelper {
}
