package notch;

/**
 * Listener type that DynamicNotchScroller accepts for changes of its children's visibility.
 * Nothing calls it yet, so it declares no callback.
 */
public interface ChildVisibilityChangedListener {
}
