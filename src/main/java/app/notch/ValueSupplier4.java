/*
 * A BaseListener that can also supply a value through getValue.
 */
package app.notch;

public interface ValueSupplier4 extends BaseListener {
    Object getValue();
}
