/*
 * Abstract subclass of RenderHelper that declares no members of its own.
 */
package app.notch;

public abstract class AbstractSupport extends RenderHelper {}
