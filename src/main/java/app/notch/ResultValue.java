package app.notch;

/** The notch card's look for one package: its colors, the big border and its color, the style. */
public final class ResultValue {
    public final NotchColor color;
    public final boolean bigBorder;
    public final String borderColor;
    public final int style;

    public ResultValue(NotchColor color, boolean bigBorder, String borderColor, int style) {
        this.color = color;
        this.bigBorder = bigBorder;
        this.borderColor = borderColor;
        this.style = style;
    }
}
