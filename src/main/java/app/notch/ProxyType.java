/*
 * Adds no members to BaseListener; implementers only gain this type.
 */
package app.notch;

public interface ProxyType extends BaseListener {
}
