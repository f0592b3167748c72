package app.notch;

/**
 * A deferred IslandMasterSwitch step: kind 0 refits the detail text to its width once it has been
 * laid out with the new text; any other kind re-checks the switch state.
 */
public final class RetryAction implements Runnable {
    public final IslandMasterSwitch owner;
    public final int kind;

    public RetryAction(IslandMasterSwitch owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            owner.fitDetailText(owner.originalTextSize);
        } else {
            owner.refreshUi();
        }
    }
}
