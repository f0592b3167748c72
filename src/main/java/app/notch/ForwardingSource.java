/*
 * A marker interface that extends BaseListener without adding any methods.
 */
package app.notch;

public interface ForwardingSource extends BaseListener {

}
