package app.notch;

/**
 * One row of the app selection list: a section header (label is its title string resource) or an
 * app with its selected flag and its place in the section (1 only, 2 first, 3 middle, 4 last).
 */
public final class AppRow {
    public final boolean isHeader;
    public final int label;
    public final AppIconInfo app;
    public final boolean selected;
    public final int position;

    public AppRow(boolean isHeader, int label, AppIconInfo app, boolean selected, int position) {
        this.isHeader = isHeader;
        this.label = label;
        this.app = app;
        this.selected = selected;
        this.position = position;
    }
}
