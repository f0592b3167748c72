package app.notch;

/**
 * What SingleNotifPresenter.measureText worked out for a notification card: the dimension
 * resource of the height its text needs (0 when no such dimension exists).
 */
public final class TextMeasure {
    public final int dimenRes;

    public TextMeasure(int dimenRes) {
        this.dimenRes = dimenRes;
    }
}
