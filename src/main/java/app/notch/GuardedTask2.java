/*
 * Runs a wrapped Runnable only while its IslandSettingsPanel still allows dialogs and is not
 * closed; otherwise the call does nothing.
 */
package app.notch;

public final class GuardedTask2 implements Runnable {
    public final IslandSettingsPanel panel;
    public final int kind;
    public final Runnable state;

    public GuardedTask2(IslandSettingsPanel islandSettingsPanel, Runnable runnable, int kind) {
        this.kind = kind;
        this.panel = islandSettingsPanel;
        this.state = runnable;
    }

    @Override
    public final void run() {
        // Kind 0 tolerates a null runnable. Any other kind runs state without a null check, so it
        // needs a non-null runnable.
        switch (this.kind) {
            case 0:
                IslandSettingsPanel islandSettingsPanel = this.panel;
                // The panel flags are read when the task runs, not when it is built. A task posted
                // earlier is therefore dropped if the panel closed in the meantime.
                if (islandSettingsPanel.dialogAllowed && !islandSettingsPanel.closed) {
                    Runnable runnable = this.state;
                    if (runnable != null) {
                        runnable.run();
                        return;
                    }
                    return;
                }
                return;
            default:
                IslandSettingsPanel islandSettingsPanel2 = this.panel;
                if (islandSettingsPanel2.dialogAllowed && !islandSettingsPanel2.closed) {
                    this.state.run();
                    return;
                }
                return;
        }
    }
}
