/*
 * Dismisses the presenter when the screen turns off, passing false. Each receiver carries the
 * session token it was created with. Broadcasts are ignored once the presenter's sessionToken has
 * moved on, so a receiver left over from an earlier session does nothing.
 */
package app.notch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ScreenOffReceiver extends BroadcastReceiver {
    public final NotchPresenter owner;
    public final int token;

    public ScreenOffReceiver(NotchPresenter presenter, int sessionToken) {
        owner = presenter;
        token = sessionToken;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        int currentToken = owner.sessionToken;
        if (token != currentToken) {
            return;
        }
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            owner.dismiss(false);
        }
    }
}
