package app.notch;

/**
 * Callbacks pairing a menu builder with the item entered or exited.
 */
public interface TransitionListener {

    void onEnter(MenuBuilder checker, MenuItem2 item);

    void onExit(MenuBuilder checker, MenuItem2 menuItem);
}
