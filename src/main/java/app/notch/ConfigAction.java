package app.notch;

/**
 * A stand-in reaction that does nothing, for slots that must hold one: kind 9 replaces a switch's
 * listener once its owner lets go of it, kind 13 is the cancel reaction of the please-wait dialog
 * during device association (its timeout does the work), kind 11 the location evidence listener of
 * the standby weather, which keeps none.
 */
public final class ConfigAction implements SwitchChangeListener, ResultListener2 {
    public final int kind;

    public ConfigAction(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(boolean checked) {
        // A released switch keeps its look; nothing else listens any more.
    }

    @Override
    public final void onResult(long requestId, LocationEvidence evidence) {
        // kind 11: the standby weather keeps no location evidence of its own.
    }
}
