package app.notch;

import android.content.Context;

import island.IdleModules;

/** The weather module's idle block: showing the weather lifts it. */
public final class BlockStateHelper {
    private BlockStateHelper() {
    }

    /** The weather is being shown, so the idle setting no longer counts it as hidden. */
    public static void show(Context context) {
        if (context == null) return;
        IdleModules.INSTANCE.setIdleHidden(false);
    }
}
