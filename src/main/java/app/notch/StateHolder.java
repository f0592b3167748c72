package app.notch;

import java.util.HashMap;

import app.notch.G3;

/**
 * Holds a G3 instance, an untyped map and a dirty flag that starts false.
 */
public final class StateHolder {
    public final G3 store = new G3();
    public final HashMap entries = new HashMap();
    public boolean dirty = false;

    /** Drops every entry and marks the holder clean (VoipManager does this for each call stage once calls end). */
    public void clear() {
        entries.clear();
        dirty = false;
    }
}
