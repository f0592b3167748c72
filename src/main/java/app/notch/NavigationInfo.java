package app.notch;

/**
 * What NavigationNotifParser reads from a navigation notification: the distance (title) and its
 * unit (titleSuffix), the instruction (label) and its detail, and the icon reference (may be null).
 */
public final class NavigationInfo {
    public final String title;
    public final String titleSuffix;
    public final String label;
    public final String detail;
    public final String iconKey;

    public NavigationInfo(String title, String titleSuffix, String label, String detail, String iconKey) {
        this.title = title;
        this.titleSuffix = titleSuffix;
        this.label = label;
        this.detail = detail;
        this.iconKey = iconKey;
    }
}
