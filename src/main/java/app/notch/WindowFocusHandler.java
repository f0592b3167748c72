/*
 * Window-focus listener whose kind picks the action. Kind 0 resyncs a NotchPreviewController's
 * width only when focus is gained. Any other kind schedules a StandByPreview cycle on every focus
 * change, gained or lost.
 */
package app.notch;

import android.view.ViewTreeObserver;

public final class WindowFocusHandler implements ViewTreeObserver.OnWindowFocusChangeListener {
    /**
     * Cast to NotchPreviewController for kind 0 and to StandByPreview otherwise.
     */
    public final AutoCloseable target;
    public final int kind;

    public WindowFocusHandler(AutoCloseable autoCloseable, int kind) {
        this.kind = kind;
        this.target = autoCloseable;
    }

    @Override // android.view.ViewTreeObserver.OnWindowFocusChangeListener
    public final void onWindowFocusChanged(boolean z) {
        switch (this.kind) {
            case 0:
                NotchPreviewController notchPreviewController = (NotchPreviewController) this.target;
                if (z) {
                    notchPreviewController.syncWidthWithCache();
                }
                break;
            default:
                ((StandByPreview) this.target).scheduleCycle();
                break;
        }
    }
}
