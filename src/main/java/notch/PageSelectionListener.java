package notch;

/**
 * A page listener the notch scroller accepts for the old call form; the scroller keeps none of
 * them, so it declares nothing.
 */
public interface PageSelectionListener {
}
