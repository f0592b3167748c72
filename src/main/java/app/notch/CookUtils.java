package app.notch;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.TextView;

import androidx.core.view.WindowInsetsControllerCompat;

import cook.navigation.CookQuickControlsActivity;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Shared helpers of the main program: capability and membership queries, the triple-island
 * state, the expanded-style cards, system bars, highlight routing and view geometry.
 */
public abstract class CookUtils {
    /** ART profile version headers: API 26, 27, 28 to 30, and 31 up. */
    public static final byte[] PROFILE_VERSION_API26 = {48, 48, 53, 0};
    public static final byte[] PROFILE_VERSION_API27 = {48, 48, 57, 0};
    public static final byte[] PROFILE_VERSION_API28 = {48, 49, 48, 0};
    public static final byte[] PROFILE_VERSION_API31 = {48, 49, 53, 0};

    /** Labels of the 17 geometry slots logged when a presentation is refused. */
    public static final String[] SETTING_KEYS = {
            "anchorX", "left", "top", "width", "height", "safeLeft", "safeTop", "safeRight",
            "safeBottom", "scale", "density", "cutoutLeft", "cutoutRight", "slot13", "slot14",
            "slot15", "slot16"};

    /** Last time the refused geometry was logged; negative means never. */
    public static long unsetTime = -1L;

    /** Expanded popup durations, one per slider step (0..18). */
    private static final long[] POPUP_DURATIONS_MS = {
            2000L, 3000L, 4000L, 5000L, 6000L, 7000L, 8000L, 9000L, 10000L, 11000L, 12000L,
            13000L, 14000L, 15000L, 16000L, 17000L, 18000L, 19000L, 20000L};

    private static final String TIME_PREFS_TRIPLE = "cook_triple_island_enabled_v1";
    private static final String TRIPLE_CENTER = "cook_triple_center_width_v1";
    private static final String TRIPLE_SINGLE_WIDTH = "cook_triple_single_width_v1";
    private static final String[] HIGHLIGHT_KEYS = {
            "highlight_layout_name", "highlight_autocolor", "key_scroll_text_customize"};

    /** Last observation time of each capability asked for, by key. */
    private static final ConcurrentHashMap<String, Long> observations = new ConcurrentHashMap<>();

    // Capabilities and membership

    public static void recordCapabilityObservation(Context context, String capability) {
        if (context == null || capability == null) return;
        Long previous = observations.put(capability, System.currentTimeMillis());
        if (previous == null) {
            Log.i("CookCapability", "observed=" + capability + ";known=" + EditorCommit.isKnownCapability(capability));
        }
    }

    /**
     * Reads the stored signed lease. The capability is granted only when the lease is in force
     * and lists it; the status never reports more than the lease holds.
     */
    public static CapabilityInfo queryMembershipStatus(Context context, String capability) {
        long now = System.currentTimeMillis();
        LeaseRequest lease = EditorCommit.loadPersistedLease(context);
        int state = lease.status;
        boolean granted = state == 2 && EditorCommit.containsCapability(capability, lease.capabilities);
        int level = granted ? 3 : state == 2 ? 2 : state == 1 ? 1 : 0;
        long expiresAt = 0L;
        if (state == 2) {
            expiresAt = lease.expiresAtMs;
            // A member expiry of 0 means the plan has none of its own.
            if (lease.memberExpiresAtMs > 0L) expiresAt = Math.min(expiresAt, lease.memberExpiresAtMs);
        }
        return new CapabilityInfo(state, level, 3, granted ? capability : "", expiresAt, now);
    }

    public static boolean isCapabilityActive(Context context, String capability) {
        return context != null && MembershipGuard.hasValidCredential(context, capability);
    }

    public static boolean isDuoFeatureEnabled(Context context) {
        return isCapabilityActive(context, "feature.duo");
    }

    // Triple island

    public static ModeFlags readTripleIslandState(SharedPreferences prefs) {
        return new ModeFlags(prefs.getBoolean(TIME_PREFS_TRIPLE, false),
                prefs.getBoolean("key_multiple_notch", false),
                prefs.getBoolean("key_auto_small_notch_expand", true));
    }

    /** The triple island is shown only while both its own flag and the multiple notch are on. */
    public static boolean isTripleIslandActive(SharedPreferences prefs) {
        ModeFlags state = readTripleIslandState(prefs);
        return state.triple && state.dual;
    }

    public static boolean isTripleSingleEnabled(SharedPreferences prefs) {
        return isTripleIslandActive(prefs) && prefs.contains(TRIPLE_SINGLE_WIDTH);
    }

    public static int getTripleCenterWidth(SharedPreferences prefs) {
        return Math.max(0, Math.min(100, prefs.getInt(TRIPLE_CENTER, 50)));
    }

    /**
     * Writes the new mode flags. Entering the triple island keeps the single width and widens
     * notchWidth; leaving it puts the single width back.
     */
    public static void migrateTripleIslandSettings(SharedPreferences notchPrefs, SharedPreferences timePrefs,
                                                   ModeFlags next, int defaultWidth) {
        boolean wasActive = isTripleIslandActive(timePrefs);
        boolean active = next.triple && next.dual;
        int notchWidth = notchPrefs.getInt("notchWidth", defaultWidth);
        SharedPreferences.Editor edit = timePrefs.edit()
                .putBoolean(TIME_PREFS_TRIPLE, next.triple)
                .putBoolean("key_multiple_notch", next.dual)
                .putBoolean("key_auto_small_notch_expand", next.auto);
        if (active && !wasActive) {
            int single = timePrefs.getInt(TRIPLE_SINGLE_WIDTH, notchWidth);
            edit.putInt(TRIPLE_SINGLE_WIDTH, single).commit();
            notchPrefs.edit().putInt("notchWidth",
                    ContextHelper.computeTripleWidth(single, getTripleCenterWidth(timePrefs))).commit();
        } else if (!active && wasActive) {
            int single = timePrefs.getInt(TRIPLE_SINGLE_WIDTH, notchWidth);
            edit.remove(TRIPLE_SINGLE_WIDTH).commit();
            notchPrefs.edit().putInt("notchWidth", single).commit();
        } else {
            edit.commit();
        }
    }

    // Expanded style

    public static boolean isLiquidGlassEnabled(Context context) {
        // The liquid style needs Android 13; it is on when the key was never written.
        return Build.VERSION.SDK_INT >= 33 && context != null
                && context.getSharedPreferences("cook_ios27_liquid_glass", 0)
                .getBoolean("expanded_popup_liquid_glass", true);
    }

    public static void setLiquidGlassEnabled(Context context, boolean enabled) {
        context.getSharedPreferences("cook_ios27_liquid_glass", 0).edit()
                .putBoolean("expanded_popup_liquid_glass", enabled).apply();
    }

    /** Marks the classic or the liquid card as the selected expanded style. */
    public static void updateExpandedStyleViews(View root) {
        if (root == null) return;
        boolean liquid = isLiquidGlassEnabled(root.getContext());
        View classic = ViewUtils.findViewByName(root, "cookExpandedStyleClassicCard");
        if (classic != null) {
            classic.setSelected(!liquid);
            classic.setActivated(!liquid);
        }
        View liquidCard = ViewUtils.findViewByName(root, "cookExpandedStyleLiquidCard");
        if (liquidCard != null) {
            liquidCard.setSelected(liquid);
            liquidCard.setActivated(liquid);
        }
    }

    /** Puts the text into the card's description, its last text view. */
    public static void markUnavailableText(View card, String text) {
        TextView description = lastTextView(card);
        if (description != null) description.setText(text);
    }

    private static TextView lastTextView(View view) {
        if (view instanceof TextView) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                TextView found = lastTextView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    // Durations

    public static int nearestDurationIndex(long durationMs) {
        int best = 0;
        for (int i = 1; i < POPUP_DURATIONS_MS.length; i++) {
            if (Math.abs(POPUP_DURATIONS_MS[i] - durationMs) < Math.abs(POPUP_DURATIONS_MS[best] - durationMs)) {
                best = i;
            }
        }
        return best;
    }

    public static long indexToMillis(int index) {
        return POPUP_DURATIONS_MS[Math.max(0, Math.min(POPUP_DURATIONS_MS.length - 1, index))];
    }

    // Windows and views

    /** Bar icons follow the theme: dark icons on the light theme. */
    public static void configureSystemBars(Activity activity) {
        Window window = activity.getWindow();
        boolean dark = AppSupport.isDarkMode(activity);
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, window.getDecorView());
        controller.setAppearanceLightStatusBars(!dark);
        controller.setAppearanceLightNavigationBars(!dark);
    }

    /** Transparent bars for content drawn behind them, with theme-matched icons. */
    public static void styleSystemBars(Activity activity) {
        Window window = activity.getWindow();
        window.setStatusBarColor(0);
        window.setNavigationBarColor(0);
        configureSystemBars(activity);
    }

    public static void setLayoutTransitionsEnabled(ViewGroup group, boolean enabled) {
        LayoutTransition transition = group.getLayoutTransition();
        if (transition == null) return;
        int[] types = {LayoutTransition.APPEARING, LayoutTransition.DISAPPEARING,
                LayoutTransition.CHANGE_APPEARING, LayoutTransition.CHANGE_DISAPPEARING,
                LayoutTransition.CHANGING};
        for (int type : types) {
            if (enabled) transition.enableTransitionType(type);
            else transition.disableTransitionType(type);
        }
    }

    /**
     * The view's bounds in its root view's coordinates, with every transform and scroll on the
     * way. False when the view is detached, empty or not under its root.
     */
    public static boolean computeViewBoundsInRoot(View view, RectF out) {
        if (view == null || !view.isAttachedToWindow() || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        View root = view.getRootView();
        RectF rect = new RectF(0f, 0f, view.getWidth(), view.getHeight());
        View current = view;
        while (current != root) {
            Matrix matrix = current.getMatrix();
            if (!matrix.isIdentity()) matrix.mapRect(rect);
            ViewParent parent = current.getParent();
            if (!(parent instanceof View)) return false;
            View parentView = (View) parent;
            rect.offset(current.getLeft() - parentView.getScrollX(), current.getTop() - parentView.getScrollY());
            current = parentView;
        }
        out.set(rect);
        return true;
    }

    /** Blends two ARGB colours channel by channel, alpha included. */
    public static int blendColors(int from, float fraction, int to) {
        float t = Math.max(0f, Math.min(1f, fraction));
        int result = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            int a = (from >>> shift) & 0xFF;
            int b = (to >>> shift) & 0xFF;
            result |= Math.round(a + (b - a) * t) << shift;
        }
        return result;
    }

    // Routing

    public static void copyExtras(Intent from, Intent to) {
        Bundle extras = from == null ? null : from.getExtras();
        if (extras != null) to.putExtras(extras);
    }

    /** Copies only the highlight extras that the settings pages read. */
    public static void copyHighlightExtras(Intent from, Intent to) {
        Bundle extras = from == null ? null : from.getExtras();
        if (extras == null) return;
        for (String key : HIGHLIGHT_KEYS) {
            if (!extras.containsKey(key)) continue;
            Object value = extras.get(key);
            if (value instanceof String) to.putExtra(key, (String) value);
            else if (value instanceof Boolean) to.putExtra(key, (Boolean) value);
        }
    }

    /** Opens a feature page scrolled to one of its settings, named by the home screen's target. */
    public static boolean handleHighlightTarget(Activity activity, String target, CookPagePermissions host) {
        String page;
        String highlight;
        if ("CHARGING_RESIDENT".equals(target)) {
            page = "feature.charging_animation";
            highlight = "highlight_charging_resident";
        } else if ("TRIPLE_NOTCH".equals(target)) {
            page = "settings.other_notch";
            highlight = "highlight_triple";
        } else {
            throw new IllegalArgumentException("Unknown highlight target " + target);
        }
        Bundle extras = new Bundle();
        extras.putString("highlight_layout_name", highlight);
        Activity source = host != null && host.activity != null ? host.activity : activity;
        return HomePeerPages.openPage(source, page, extras);
    }

    /** An intent carrying a quick controls section opens that section once. */
    public static void handleQuickControlsIntent(Activity activity, Intent intent) {
        if (intent == null || !intent.hasExtra("cook_quick_section")) return;
        String section = intent.getStringExtra("cook_quick_section");
        intent.removeExtra("cook_quick_section");
        PageManager.openQuickControls(activity, section);
    }

    /** Starts the quick controls screen, at the given section when one is named. */
    public static void openQuickEditor(Context context, String section) {
        Intent intent = new Intent(context, CookQuickControlsActivity.class)
                .putExtra("cook_quick_section", section);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
