package app.notch;

import android.content.Context;
import android.content.SharedPreferences;

/** Sign-in state of the online account, read from the membership store. */
public final class AccountState {
    private AccountState() {
    }

    /** Signed in means a linked WeChat account with a device session token. */
    public static boolean isSignedIn(Context context) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("cook_online_membership", Context.MODE_PRIVATE);
        return prefs.getBoolean("wechat_linked", false) && !prefs.getString("token", "").isEmpty();
    }
}
