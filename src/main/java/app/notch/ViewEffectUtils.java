/*
 * Static helpers for settings screens. A one-time init loads a stable-mode flag from its own
 * preferences file and registers a change listener, and isEffectsAllowed combines that flag with
 * the SDK level. The other methods walk view trees to dim, enable or disable, relabel or annotate
 * options.
 */
package app.notch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.TooltipCompat;

import com.telrevia.cook.R;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class ViewEffectUtils {

    public static SharedPreferences prefs;

    /**
     * volatile so a write on one thread is seen by later isEffectsAllowed calls on another without
     * locking.
     */
    public static volatile boolean stableMode;

    /**
     * Backed by a WeakHashMap, so this set never keeps a view reachable and entries drop out once
     * their view is collected.
     */
    public static final Set<View> trackedViews = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Held in a static final field because SharedPreferences keeps registered listeners only
     * weakly; an inline listener could be collected and stop firing.
     */
    public static final PrefsChangeListener4 prefsListener =
            new PrefsChangeListener4(0);

    public static synchronized void init(Context ctx) {
        // The synchronized null check makes init run once: later calls and a null context return
        // at once, and the application context keeps no Activity alive.
        if (ctx == null || prefs != null) return;
        prefs = ctx.getApplicationContext()
                .getSharedPreferences("cook_effect_safety", Context.MODE_PRIVATE);
        stableMode = prefs.getBoolean("stable_mode", false);
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }

    public static boolean isTiramisuOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * Dims the view and sets its children's enabled state; while disabled, clicks on the view go to
     * a listener built from {@code disabledMsg}.
     */
    public static void applyEnabledState(View root, String disabledMsg, boolean enabled) {
        root.setAlpha(enabled ? 1f : 0.38f);
        setChildrenEnabled(root, enabled);
        if (enabled) {
            Object cb = root.getTag(R.id.listener);
            // The TRUE tag marks a click listener installed by this method, so enabling removes
            // only that one and leaves a listener set elsewhere in place.
            if (Boolean.TRUE.equals(cb)) {
                root.setOnClickListener(null);
                root.setClickable(false);
                root.setTag(R.id.listener, null);
            }
        } else {
            root.setTag(R.id.listener, Boolean.TRUE);
            root.setClickable(true);
            root.setOnClickListener(new ClickDispatcher5(disabledMsg, 8));
        }
    }

    /**
     * Marks an option this device cannot use. It stays in place with its click listener, dimmed
     * unless enabled, and the reason is given as its tooltip and content description.
     */
    public static void markUnsupported(TextView view, String reason, boolean enabled) {
        view.setAlpha(enabled ? 1f : 0.38f);
        view.setEnabled(enabled);
        view.setContentDescription(view.getText() + "，" + reason);
        TooltipCompat.setTooltipText(view, reason);
    }

    public static boolean isEffectsAllowed() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && !stableMode;
    }

    public static void setChildrenEnabled(View view, boolean enabled) {
        if (!(view instanceof ViewGroup)) return;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            child.setEnabled(enabled);
            if (!(child instanceof TextView)) {
                // Non-text children stay clickable only when enabled and already holding a click
                // listener; TextViews keep their clickable state, and the root itself is not
                // enabled or disabled here.
                boolean shouldClick = enabled && child.hasOnClickListeners();
                child.setClickable(shouldClick);
            }
            setChildrenEnabled(child, enabled);
        }
    }

    public static void replaceTextPrefix(View root, String originalPrefix, String replacement) {
        if (root instanceof TextView) {
            TextView tv = (TextView) root;
            CharSequence text = tv.getText();
            // The whole text is replaced, not just the prefix: "Hello world" with prefix "Hello"
            // and replacement "Hi" becomes "Hi"; null text is skipped.
            if (text != null && text.toString().startsWith(originalPrefix)) {
                tv.setText(replacement);
            }
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                replaceTextPrefix(group.getChildAt(i), originalPrefix, replacement);
            }
        }
    }

}
