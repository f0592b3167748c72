package app.notch;

/**
 * A stand-in reaction that does nothing, for slots that must hold one: kind 9 replaces a switch's
 * listener once its owner lets go of it, kind 13 is the cancel reaction of the please-wait dialog
 * during device association (its timeout does the work).
 */
public final class ConfigAction implements SwitchChangeListener {
    public final int kind;

    public ConfigAction(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(boolean checked) {
        // A released switch keeps its look; nothing else listens any more.
    }
}
