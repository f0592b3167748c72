package app.notch;

import android.content.Context;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.SupportActionModeWrapper;

/** A framework ActionMode over a support one; host is the wrapped mode, so one wrapper is kept per mode. */
public final class ActionModeWrapper extends SupportActionModeWrapper {
    public final ActionMode host;

    public ActionModeWrapper(Context context, ActionMode host) {
        super(context, host);
        this.host = host;
    }
}
