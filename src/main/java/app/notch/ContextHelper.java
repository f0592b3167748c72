package app.notch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.TransportInfo;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.UserManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.List;

/**
 * Context, resource-by-name and small value helpers shared by the settings pages, the clocks
 * and the island.
 */
public abstract class ContextHelper {
    /** Magic of a baseline profile (.prof) and of its metadata (.profm). */
    public static final byte[] PROFILE_MAGIC = {'p', 'r', 'o', 0};
    public static final byte[] META_MAGIC = {'p', 'r', 'm', 0};

    /** String resource names of the months and of the weekdays, Sunday first. */
    public static final String[] monthKeys = {
            "cook_month_january", "cook_month_february", "cook_month_march", "cook_month_april",
            "cook_month_may", "cook_month_june", "cook_month_july", "cook_month_august",
            "cook_month_september", "cook_month_october", "cook_month_november", "cook_month_december"};
    public static final String[] weekdayKeys = {
            "cook_weekday_sunday", "cook_weekday_monday", "cook_weekday_tuesday", "cook_weekday_wednesday",
            "cook_weekday_thursday", "cook_weekday_friday", "cook_weekday_saturday"};

    /** Auto-disappear durations, one per slider step (0..8). */
    private static final long[] DISAPPEAR_DURATIONS_MS = {
            2000L, 3000L, 4000L, 5000L, 6000L, 7000L, 8000L, 9000L, 10000L};

    private static final String AUTO_NS = "http://schemas.android.com/apk/res-auto";

    // Resources by name

    /** The id of a resource of this package by type and name; 0 when there is none. */
    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** The resource id an XML attribute names, or the given default resource id. */
    public static int getDimenAttr(Context context, AttributeSet attrs, String name, int defaultResId) {
        return attrs == null ? defaultResId : attrs.getAttributeResourceValue(AUTO_NS, name, defaultResId);
    }

    /** The view of that id name under root; a missing or mistyped view throws. */
    public static <T extends View> T findView(View root, String name, Class<T> type) {
        int id = getResId(root.getContext(), "id", name);
        View view = id == 0 ? null : root.findViewById(id);
        if (view == null) {
            throw new IllegalStateException("Missing view: " + name);
        }
        return type.cast(view);
    }

    public static void setText(View root, String name, CharSequence text) {
        findView(root, name, TextView.class).setText(text);
    }

    /**
     * Shows a call list in its state (a type 5 holder): the loading view while mode is 1, else the
     * rows, with the empty view (when there is one) in place of a list that has none.
     */
    public static void bindList(ComplexColor state, RecyclerView list, View loadingView, View emptyView,
                                Adapter adapter, ClickableViewBinder holder) {
        holder.checkNotClosed();
        List rows = (List) state.target;
        adapter.submitList(rows);
        boolean loading = state.mode == 1;
        boolean empty = !loading && rows.isEmpty();
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        list.setVisibility(loading || (empty && emptyView != null) ? View.GONE : View.VISIBLE);
        if (emptyView != null) {
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    public static void applyFont(Context context, Paint paint) {
        int font = getResId(context, "font", "ios_medium");
        Typeface typeface = font == 0 ? null : ResourcesCompat.getFont(context, font);
        if (typeface != null) paint.setTypeface(typeface);
    }

    // Contexts

    /** Device-protected storage until the user unlocks, so preferences can be read at boot. */
    public static Context storageContext(Context context) {
        UserManager userManager = context.getSystemService(UserManager.class);
        return userManager == null || !userManager.isUserUnlocked()
                ? context.createDeviceProtectedStorageContext() : context;
    }

    /** Gives the activity's window the background of the app's chosen light or dark theme, before content is set. */
    public static void prepare(Activity activity) {
        TypedValue value = new TypedValue();
        if (themed(activity).getTheme().resolveAttribute(android.R.attr.colorBackground, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            activity.getWindow().getDecorView().setBackgroundColor(value.data);
        }
    }

    /** The activity in the app's chosen light or dark theme. */
    public static Context themed(Activity activity) {
        return ThemeManager.createDarkContext(activity, ThemeManager.isDarkMode(activity));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        Network network = manager == null ? null : manager.getActiveNetwork();
        NetworkCapabilities capabilities = network == null ? null : manager.getNetworkCapabilities(network);
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /** The Wi-Fi level that the network's capabilities carry (Android 12 up), or -1. */
    public static int signalDbm(NetworkStateMonitor monitor, NetworkCapabilities capabilities) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return -1;
        TransportInfo info = capabilities.getTransportInfo();
        return info instanceof WifiInfo ? monitor.rssiToLevel(((WifiInfo) info).getRssi()) : -1;
    }

    // Dialogs

    public static void showMessage(Activity activity, String message, String title) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        new AlertDialog.Builder(themed(activity))
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Tells that the device is not supported; closing it finishes the activity. */
    public static Dialog showUnsupportedDialog(Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(themed(activity))
                .setMessage("当前设备暂不支持此功能")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (d, which) -> activity.finish())
                .create();
        dialog.show();
        return dialog;
    }

    // Values

    public static int withAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | (clamp(alpha, 0, 255) << 24);
    }

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static boolean isFiniteValue(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value);
    }

    /**
     * Room left (px) once the keyframe artwork (289 x 120.42934 at scale 1) is placed in the island at
     * the given scale: the smaller of the horizontal slack and the vertical slack. Horizontally the
     * two 10 dp accents, the spacing and the 8 dp arrow gap are taken off; with a cutout (anchors
     * not -1) only the wider free run beside it counts. Vertically 6 dp above and below are kept,
     * and the taller of the artwork and the text line (textLine px) must fit. Negative when it does not fit.
     */
    public static float evaluateResidual(float scale, float islandWidth, float layoutHeight, float spacing,
                                         float textLine, float density, float anchorLeft, float anchorRight) {
        float accent = 10f * density;
        float room = islandWidth - accent * 2f - spacing - 8f * density;
        if (anchorLeft >= 0f && anchorRight > anchorLeft) {
            float leftRun = anchorLeft - accent;
            float rightRun = islandWidth - accent - anchorRight;
            room = Math.min(room, Math.max(leftRun, rightRun) - spacing);
        }
        float horizontal = room - 289f * scale;
        float vertical = layoutHeight - 12f * density - Math.max(textLine, 120.42934f * scale);
        return Math.min(horizontal, vertical);
    }

    /** Parses a JSON number, refusing texts and exponents too large to handle. */
    public static BigDecimal parseBigDecimal(String text) {
        if (text.length() > 10000) {
            throw new NumberFormatException("Number string too large: " + text.substring(0, 30) + "...");
        }
        BigDecimal value = new BigDecimal(text);
        if (Math.abs((long) value.scale()) >= 10000L) {
            throw new NumberFormatException("Number has unsupported scale: " + text);
        }
        return value;
    }

    public static int nearestDisappearIndex(long durationMs) {
        int best = 0;
        for (int i = 1; i < DISAPPEAR_DURATIONS_MS.length; i++) {
            if (Math.abs(DISAPPEAR_DURATIONS_MS[i] - durationMs) < Math.abs(DISAPPEAR_DURATIONS_MS[best] - durationMs)) {
                best = i;
            }
        }
        return best;
    }

    public static long indexToMillis(int index) {
        return DISAPPEAR_DURATIONS_MS[clamp(index, 0, DISAPPEAR_DURATIONS_MS.length - 1)];
    }

    /** The triple island's width: the single island widened by the centre share (0..100 %). */
    public static int computeTripleWidth(int singleWidth, int centerPercent) {
        return singleWidth + Math.round(singleWidth * clamp(centerPercent, 0, 100) / 100f);
    }

    // Settings

    /** Turning the triple island on switches automatic expansion off, which the user confirms. */
    public static boolean requiresConfirmation(ModeFlags current, ModeFlags target) {
        return !current.triple && target.triple && current.auto && !target.auto;
    }

    /**
     * The privacy indicator mode: 3 permanent microphone, 4 permanent camera, 2 live dots,
     * 1 off. Each key is read from whichever of the two stores holds it.
     */
    public static int getIndicatorMode(SharedPreferences first, SharedPreferences second) {
        if (first.getBoolean("permanent_microphone_indicator", false)
                || second.getBoolean("permanent_microphone_indicator", false)) return 3;
        if (first.getBoolean("permanent_camera_indicator", false)
                || second.getBoolean("permanent_camera_indicator", false)) return 4;
        if (first.getBoolean("key_mic_camera_indicator", false)
                || second.getBoolean("key_mic_camera_indicator", false)) return 2;
        return 1;
    }
}
