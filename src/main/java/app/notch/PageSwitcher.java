package app.notch;

/**
 * A view that shows one of two pages (1 and 2), as a calendar's day and year selector does; a
 * click on its toggle (ViewClickDispatcher kind 7) switches to the other page.
 */
public abstract class PageSwitcher {
    /** The page shown now: 1 or 2; any other value while neither is shown. */
    public int currentPage;

    /** Shows the given page and records it as currentPage. */
    public abstract void switchTo(int page);
}
