package app.notch;

/** One panel of a PopupController, looked up by feature id. */
public interface PopupItem {
}
