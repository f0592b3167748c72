package app.notch;

/**
 * Told the index of the page a paging scroll view settled on.
 */
public interface OnPageChangedListener {
    void onPageChanged(int page);
}
