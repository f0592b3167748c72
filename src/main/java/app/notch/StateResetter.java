/*
 * Clears an AppSelectionController's selector, mode and search state on reset, and does the same
 * when a sheet reports that it closed.
 */
package app.notch;

public final class StateResetter implements ResetHook, SheetListener {
    public final AppSelectionController owner;

    public StateResetter(AppSelectionController owner) {
        this.owner = owner;
    }

    @Override
    public final void reset() {
        AppSelectionController controller = this.owner;
        // A closed controller keeps its state across reset calls.
        if (controller.closed) {
            return;
        }
        controller.selector = null;
        controller.mode = 0;
        controller.searchQuery = "";
        controller.searchActive = false;
    }

    @Override
    public final void onClosed() {
        reset();
    }
}
