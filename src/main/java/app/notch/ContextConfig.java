/*
 * Immutable holder that pairs a Context with an enabled flag.
 */
package app.notch;

import android.content.Context;

public final class ContextConfig {

    public ContextConfig(Context context, boolean enabled) {
        this.context = context;
        this.enabled = enabled;
    }

    public final Context context;
    public final boolean enabled;
}
