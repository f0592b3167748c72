/*
 * Declares an abstract subtype of RenderHelper that adds no members.
 */
package app.notch;

public abstract class PageBase extends RenderHelper {}
