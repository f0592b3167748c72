package app.notch;

public final class StateResetter implements ResetHook, SheetListener {
    public final AppSelectionController owner;

    public StateResetter(AppSelectionController owner) {
        this.owner = owner;
    }

    @Override
    public final void reset() {
        AppSelectionController controller = this.owner;
        // A locked controller keeps its selection across reset calls.
        if (controller.locked) {
            return;
        }
        controller.selection = null;
        controller.selectedIndex = 0;
        controller.selectedLabel = "";
        controller.selectionActive = false;
    }

    @Override
    public final void onClosed() {
        reset();
    }
}
