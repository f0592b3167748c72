/*
 * Runs one of two NotchOrientation callbacks with a stored context and flag: kind 0 calls
 * onSettingsChanged, and any other kind calls onScreenChanged.
 */
package app.notch;

import android.content.Context;

public final class ToggleTask implements Runnable
{
    public final int kind;
    public final Context context;
    public final boolean enabled;

    public ToggleTask(int kind, Context context, boolean enabled)
    {
        this.kind = kind;
        this.context = context;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        switch (kind)
        {
            case 0:
                NotchOrientation.onSettingsChanged(context, enabled);
                return;
            // Any kind other than 0 ends up here, so an unexpected value is handled as a screen
            // change.
            default:
                NotchOrientation.onScreenChanged(context, enabled);
                
        }
    }
}
