/*
 * Callback pair notified when a panel opens and when it closes.
 */
package app.notch;

public interface PanelCallbacks {

    void onOpen();

    void onClose();
}
