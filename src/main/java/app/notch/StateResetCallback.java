/*
 * Handles a sheet's onClosed by clearing the selection controller's state; a controller already
 * flagged closed keeps its selector and mode.
 */
package app.notch;

// 未关闭时清空选择器并把模式重置为 0。
public final class StateResetCallback implements SheetListener {
    public final AppSelectionController state;

    public StateResetCallback(AppSelectionController state) {
        this.state = state;
    }

    @Override
    public final void onClosed() {
        AppSelectionController controller = this.state;
        if (controller.closed) {
            return;
        }
        controller.selector = null;
        controller.mode = 0;
    }
}
