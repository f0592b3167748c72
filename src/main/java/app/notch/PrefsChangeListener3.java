/*
 * Forwards SharedPreferences changes to a NotificationSession on its main handler. Kind 0 posts a
 * key-carrying RunnableTask for the watched appearance keys. Any other kind builds a DeferredTask2
 * for the island, notification and music switches.
 */
package app.notch;

import android.content.SharedPreferences;
import android.os.Looper;

/** 偏好变化监听：kind 0 处理外观相关键，其它值处理岛/通知/音乐开关键。 */
public final class PrefsChangeListener3 implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final NotificationSession owner;
    public final int kind;

    public PrefsChangeListener3(NotificationSession service, int kind) {
        this.kind = kind;
        owner = service;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        switch (kind) {
            case 0:
                // A null key, which SharedPreferences can report when preferences are cleared, is
                // forwarded as well.
                if (key == null) {
                    owner.mainHandler.post(new RunnableTask(owner, 2, key));
                    return;
                }
                if ("key_expanded_popup_duration".equals(key) ||
                        "key_flashy_border_enabled".equals(key) ||
                        "key_auto_color_app_wise".equals(key) ||
                        key.startsWith("notch_custom_app_color_") ||
                        "key_small_notch_right_icon".equals(key)) {
                    owner.mainHandler.post(new RunnableTask(owner, 2, key));
                }
                break;
            default:
                if (key == null ||
                        "isIslandEnabled".equals(key) ||
                        "isNotifEnabled".equals(key) ||
                        "isMusicEnabled".equals(key)) {
                    // The flag is true only for a null key or isNotifEnabled, and the value is
                    // read now, defaulting to false.
                    DeferredTask2 apply = new DeferredTask2(owner, key == null || "isNotifEnabled".equals(key),
                            prefs.getBoolean("isNotifEnabled", false), 1);
                    // Unlike kind 0, which always posts, this runs inline when already on the main
                    // looper.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        apply.run();
                    } else {
                        owner.mainHandler.post(apply);
                    }
                }
                break;
        }
    }
}
