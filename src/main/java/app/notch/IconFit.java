package app.notch;

/** Result of fitting an icon into the island: its scale, the space left over, and whether it fits. */
public final class IconFit {
    public final float scale;
    public final float offset;
    public final boolean fits;

    public IconFit(float scale, float offset, boolean fits) {
        this.scale = scale;
        this.offset = offset;
        this.fits = fits;
    }
}
