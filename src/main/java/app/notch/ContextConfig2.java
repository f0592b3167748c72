/*
 * Immutable holder pairing an Android Context with an active flag, both set once at construction.
 */
package app.notch;

import android.content.Context;

public final class ContextConfig2 {
    public final Context context;
    public final boolean active;

    public ContextConfig2(Context context, boolean active) {
        this.context = context;
        this.active = active;
    }
}
