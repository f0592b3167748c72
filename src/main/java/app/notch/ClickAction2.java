/*
 * Handles clicks for the charging panel: when disabled, it shows its message as a short toast if
 * there is one, and when enabled, it runs the action only if the owner is enabled at click time.
 */
package app.notch;

import android.view.View;
import android.widget.Toast;

public final class ClickAction2 implements View.OnClickListener {
    public final ChargingPanel owner;
    public final boolean enabled;
    public final String message;
    public final Runnable action;

    public ClickAction2(final ChargingPanel owner, final boolean enabled, final String message, final Runnable action) {
        this.owner = owner;
        this.enabled = enabled;
        this.message = message;
        this.action = action;
    }

    @Override
    public final void onClick(final View v) {
        if (!enabled) {
            if (message != null) {
                Toast.makeText(owner.context, message, Toast.LENGTH_SHORT).show();
                return;
            }
            return;
        }
        if (owner.isEnabled()) {
            action.run();
        }
    }
}
