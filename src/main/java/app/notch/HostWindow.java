package app.notch;

/** A window that takes back presses for the view an AuthorityNode of kind 28 serves. */
public interface HostWindow {
    void onBackPressed();
}
