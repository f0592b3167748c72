package app.notch;

import java.util.function.BooleanSupplier;

/**
 * Ready check of a recording gesture task (kind 10): the gesture still targets the island, the
 * recording bindings are still available and the island's service is still the active one. The
 * settings hold the recording bindings as primary and the island context as holder.
 */
public final class RecordingCondition implements BooleanSupplier {
    public final NotchSettings settings;
    public final int kind;
    public final GestureSnapshot gesture;

    public RecordingCondition(NotchSettings settings, int kind, GestureSnapshot gesture) {
        this.settings = settings;
        this.kind = kind;
        this.gesture = gesture;
    }

    @Override
    public boolean getAsBoolean() {
        IslandContext island = (IslandContext) settings.holder;
        return gesture.isActiveTarget() && ((RecordingBindings) settings.primary).isAvailable()
                && island.isActiveService(island.service);
    }
}
