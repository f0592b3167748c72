/*
 * Makes the shared DefaultProvider instance available as a constant to implementing types.
 */
package app.notch;

public interface DefaultsHolder {
    public static final DefaultProvider defaultProvider = DefaultProvider.INSTANCE;
}
