/*
 * Immutable value: the constructor's w and h become start and end, alongside an expanded flag.
 */
package app.notch;

public final class LayoutSpec {
    public final int start;
    public final int end;
    public final boolean expanded;

    public LayoutSpec(int w, int h, boolean expandedLayout) {
        this.start = w;
        this.end = h;
        this.expanded = expandedLayout;
    }
}
