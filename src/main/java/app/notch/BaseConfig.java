/*
 * An AbstractConfig subclass that only adds a public constant default of 0.
 */
package app.notch;

public abstract class BaseConfig extends AbstractConfig {
    public static final int defaultValue = 0;
}
