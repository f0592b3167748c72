package app.notch;

/**
 * Declares no methods; tags the row types of NavigationMenuAdapter (separator, header, menu entry).
 */
public interface Marker3 {
}
