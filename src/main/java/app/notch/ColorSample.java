package app.notch;

/** One colour of a sampled image and how many pixels it stands for. */
public final class ColorSample {
    public final int rgb;
    public final int population;

    public ColorSample(int rgb, int population) {
        this.rgb = rgb;
        this.population = population;
    }
}
