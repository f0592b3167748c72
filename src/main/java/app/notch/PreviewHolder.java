/*
 * Pairs a fixed RenderConfig with a PreviewSpec that can be replaced.
 */
package app.notch;

public final class PreviewHolder {
    public PreviewSpec preview;
    public final RenderConfig config;

    public PreviewHolder(RenderConfig config) {
        this.config = config;
    }
}
