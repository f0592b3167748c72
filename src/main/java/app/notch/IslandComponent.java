/*
 * Abstract RenderHelper subtype that declares no members of its own.
 */
package app.notch;

public abstract class IslandComponent extends RenderHelper {}
