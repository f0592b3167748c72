/*
 * Holds a model with its snapshot, its source and its active and pinned flags. The int constructor
 * gives kind 2 three new lists, and any other kind a new NotificationHolder and
 * NotificationRecord2 with model left null; both start active. The weather constructor rejects a
 * snapshot owned by a different model.
 */
package app.notch;

import java.util.ArrayList;

public final class ModelHolder {
    public boolean active;
    public final Object snapshot, source;
    public Object model;
    public boolean pinned;
    public ModelHolder(int kind) {
        switch (kind) {
            case 2:
                model = new ArrayList<>(); snapshot = new ArrayList<>(); source = new ArrayList<>(); active = true;
                return;
            default:
                active = true; snapshot = new NotificationHolder(); source = new NotificationRecord2();
                return;
        }
    }
    public ModelHolder(CurrentWeather model, TimedSessionState snapshot, boolean active, boolean pinned, Object source) {
        if (snapshot != null && snapshot.owner != model) throw new IllegalArgumentException("Weather snapshot identity");
        this.model = model; this.snapshot = snapshot; this.active = active; this.pinned = pinned; this.source = source;
    }
}
