/*
 * Declares a single-method callback that takes one value of any type.
 */
package app.notch;

public interface Acceptor {
    void accept(Object val);
}
