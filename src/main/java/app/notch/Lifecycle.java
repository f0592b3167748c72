/*
 * Callback contract for a component that is notified when it is shown, hidden, clicked and
 * dismissed.
 */
package app.notch;

public interface Lifecycle {
    void onShow();

    void onHide();

    void onClick();

    void onDismiss();
}
