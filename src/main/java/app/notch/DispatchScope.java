/*
 * Declares no members beyond those inherited from BaseListener.
 */
package app.notch;

public interface DispatchScope extends BaseListener {
}
