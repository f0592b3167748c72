/*
 * Reads one notch appearance setting, chosen by kind, from the SharedPreferences in the
 * presenter's extraList field, and returns it boxed from call(). Kind 0 gives the notch color, 1
 * the text color, 2 the style number (default 1) and 3 the big-border flag (default false). Any
 * other kind gives the expanded border color.
 */
package app.notch;

import android.content.SharedPreferences;

import java.util.concurrent.Callable;

public final class NotchPreferenceReader implements Callable {

    public final int kind;
    public final SingleNotifPresenter owner;

    public NotchPreferenceReader(SingleNotifPresenter singleNotifPresenter, int i) {
        this.kind = i;

        this.owner = singleNotifPresenter;

    }

    @Override // java.util.concurrent.Callable
    public final Object call() {


        switch (this.kind) {
            case 0:
                String string = ((SharedPreferences) this.owner.extraList).getString("NotchColor", "#000000");
                // The null check guarantees callers a color string even if getString yields null.
                return string != null ? string : "#000000";
            case 1:
                String string2 = ((SharedPreferences) this.owner.extraList).getString("NotchTextColor", "#FFFFFF");
                return string2 != null ? string2 : "#FFFFFF";
            case 2:
                return Integer.valueOf(((SharedPreferences) this.owner.extraList).getInt("keyNotchStyle", 1));
            case 3:
                return Boolean.valueOf(((SharedPreferences) this.owner.extraList).getBoolean("isBigNotchBorderEnabled", false));
            default:
                String string3 = ((SharedPreferences) this.owner.extraList).getString("notchExpandedBorderColorKey", "#FFFF00FF");
                return string3 != null ? string3 : "#FFFF00FF";
        }
    }
}
