/*
 * Opens home pages in CookHomePeerActivity. openPage checks that the source activity is still
 * usable and the key is allowed, then builds the intent with the page key and a null section. It
 * copies extras from the given bundle or from the source's intent and reports whether
 * startActivity succeeded.
 */
package app.notch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cook.navigation.CookHomePeerActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 首页协作页路由：只有 featureKeys 中的页面会在 CookHomePeerActivity 中打开。
 */
public abstract class HomePeerPages {
    public static final Set featureKeys;
    public static final Set settingsKeys;
    static {
        featureKeys = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
                "feature.charging_animation", "feature.border_animation",
                "settings.other_notch", "feature.duo")));
        settingsKeys = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
                "settings.gestures", "settings.hide_in_apps",
                "settings.duplicate_notifications", "settings.auto_disappear",
                "settings.frame_rate", "settings.software_icon")));
    }

    public static boolean isFeatureKey(final String key) {
        // A null key returns false without querying the set.
        return key != null && featureKeys.contains(key);
    }

    /** 来源 Activity 仍然有效且 key 属于 featureKeys 时启动对应页面；启动被拒绝时返回 false。 */
    public static boolean openPage(final Activity source, final String key, final Bundle highlight) {
        if (source != null && !source.isFinishing() && !source.isDestroyed() && isFeatureKey(key)) {
            // Extras are copied after the page and section are set. The highlight bundle is copied
            // into a new Bundle inside a new Intent, so copyExtras receives an Intent either way.
            Intent intent = new Intent(source, CookHomePeerActivity.class)
                    .putExtra("cook_home_peer_page", key)
                    .putExtra("cook_home_peer_section", (String) null);
            // 没有传入 highlight 时沿用来源 Activity 的 intent。
            CookUtils.copyExtras(highlight == null ? source.getIntent()
                    : new Intent().putExtras(new Bundle(highlight)), intent);
            try {
                source.startActivity(intent);
                return true;
            } catch (RuntimeException e) {
                // A rejected launch is logged and reported as false instead of propagating.
                Log.w("CookHomePeerPages", "Settings window launch rejected", e);
                return false;
            }
        }
        return false;
    }
}
