package app.notch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.InputType;
import android.view.View;
import android.util.Log;
import android.widget.AutoCompleteTextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentenix.notchscreenview.customliquid.LiquidSliderView;
import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Argument and null checks shared by the app, resource and view lookups by name, the active
 * window owner of the island, and the online membership check.
 */
public abstract class Preconditions {
    /** Keyguard handler of the window owner that currently holds the island; null when none. */
    public static volatile ResidentInputHandler activeOwner;

    public static void checkParameterNonNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    public static void requireNonNullParam(Object value, String name) {
        checkParameterNonNull(value, name);
    }

    /** The label names the expression whose value must not be null. */
    public static void requireNotNullLabel(Object value, String label) {
        if (value == null) {
            throw new NullPointerException(label + " must not be null");
        }
    }

    public static void requireNonNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    public static boolean objectsEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    public static int checkRadix(int radix) {
        if (radix < 2 || radix > 36) {
            throw new IllegalArgumentException("radix " + radix + " was not in valid range 2..36");
        }
        return radix;
    }

    public static int compare(int first, int second) {
        return Integer.compare(first, second);
    }

    /** Hermite ease of x clamped to 0..1: 0 gives 0, 0.5 gives 0.5, 1 and above give 1. */
    public static float smoothstep(float x) {
        float t = Math.max(0.0f, Math.min(1.0f, x));
        return t * t * (3.0f - 2.0f * t);
    }

    /**
     * Blends from start to end over the first 220 of the 0..650 opening span, eased; from there on
     * the value is end.
     */
    public static float blendRange(float progress, float end, float start) {
        float t = smoothstep(Math.max(0.0f, Math.min(1.0f, progress)) * 650.0f / 220.0f);
        return start + (end - start) * t;
    }

    /** True when the field takes typed input. */
    public static boolean hasInputType(AutoCompleteTextView view) {
        return view.getInputType() != InputType.TYPE_NULL;
    }

    /** Items in the list's adapter; 0 when it has none. */
    public static int getAdapterSelection(RecyclerView list) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    public static int requireResourceId(Context context, String type, String name) {
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            throw new IllegalStateException("Missing resource " + type + "/" + name);
        }
        return id;
    }

    /**
     * Fills the quick controls preview rows under root: the tool tiles (recyclerShortcutTool, mode
     * 1), the app shortcuts (rvQuickApps, mode 2) and the favourite contacts (rvContacts, or
     * rvFavoriteContact on the settings page, mode 3). A row missing from the layout is skipped.
     */
    public static void bindPreviewRows(View root, List<ToolHolder> tools, List<ContactItem> apps,
            List<ContactItem> contacts, ColorScheme theme, ActionRef listener, boolean quickMode) {
        Context context = root.getContext();
        bindPreviewRow(findRow(root, "recyclerShortcutTool"), new QuickItemAdapter(context, 1, tools,
                Collections.emptyList(), theme, listener, quickMode));
        bindPreviewRow(findRow(root, "rvQuickApps"), new QuickItemAdapter(context, 2, Collections.emptyList(),
                apps, theme, listener, quickMode));
        RecyclerView contactRow = findRow(root, "rvContacts");
        if (contactRow == null) {
            contactRow = findRow(root, "rvFavoriteContact");
        }
        bindPreviewRow(contactRow, new QuickItemAdapter(context, 3, Collections.emptyList(), contacts, theme,
                listener, quickMode));
    }

    private static RecyclerView findRow(View root, String name) {
        Context context = root.getContext();
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        return id == 0 ? null : (RecyclerView) root.findViewById(id);
    }

    private static void bindPreviewRow(RecyclerView row, QuickItemAdapter adapter) {
        if (row == null) {
            return;
        }
        // Five cells a row: the adapter always offers at least five.
        if (row.getLayoutManager() == null) {
            row.setLayoutManager(new GridLayoutManager(row.getContext(), 5));
        }
        row.setAdapter(adapter);
    }

    public static int requireWhatsNewResource(Context context, String type, String name) {
        return requireResourceId(context, type, name);
    }

    public static View requireOriginalView(View root, String name) {
        View view = root.findViewById(requireResourceId(root.getContext(), "id", name));
        if (view == null) {
            throw new IllegalStateException("Missing original view: " + name);
        }
        return view;
    }

    /** Blur of the expanded popup in dp; 0 turns the blur off. */
    public static int getBlurRadius(Context context) {
        return context.getSharedPreferences("cook_ios27_liquid_glass", 0)
                .getInt("expanded_popup_blur_radius_dp", 1);
    }

    public static MyAccesibilityService getAccessibilityService() {
        return MyAccesibilityService.activeInstance();
    }

    public static void activate(ResidentInputHandler owner) {
        activeOwner = owner;
    }

    /** Only the owner that holds the island gives it up; a stale owner changes nothing. */
    public static void deactivate(ResidentInputHandler owner) {
        if (activeOwner == owner) {
            activeOwner = null;
        }
    }

    /** The small scroller of the window owner that holds the island. */
    public static DynamicNotchScroller getResidentScroller() {
        ResidentInputHandler owner = activeOwner;
        return owner == null ? null : ((NativeWindowOwner) owner.target).views.smallScroller;
    }

    /** Lays out and redraws the resident small scroller again, if an owner holds the island. */
    public static void refreshPreview() {
        DynamicNotchScroller scroller = getResidentScroller();
        if (scroller != null) {
            scroller.requestLayout();
            scroller.invalidate();
        }
    }

    /**
     * Asks the membership server on a worker thread; the callback gets (allowed, confirmed,
     * message) on the UI thread. False when the activity is gone and nothing was started.
     */
    public static boolean verifyMembership(Activity activity, StateListener4 callback) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        new Thread(new TaskRunnable4(callback, 20, activity), "cook-membership-verify").start();
        return true;
    }
    /**
     * Brings the notification listener back after a resume or a membership change; a rebind is
     * asked only while it is disconnected.
     */
    public static void initServices(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        ActivityPolicy.requestListenerRebind(activity);
    }

    /** A two-button dialog; either action may be null, and both buttons close the dialog. */
    public static Dialog showConfirmDialog(Activity activity, String title, String message, String cancelText,
            String confirmText, Runnable onCancel, Runnable onConfirm) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(cancelText, (d, which) -> {
                    if (onCancel != null) onCancel.run();
                })
                .setPositiveButton(confirmText, (d, which) -> {
                    if (onConfirm != null) onConfirm.run();
                })
                .create();
        dialog.show();
        return dialog;
    }

    /** "剩余 3 天" for whole days left (a started day counts), hours below a day; empty once past. */
    public static String formatRemaining(long millis) {
        if (millis <= 0L) {
            return "";
        }
        long hours = (millis + 3_599_999L) / 3_600_000L;
        return hours < 24L ? "剩余 " + hours + " 小时" : "剩余 " + (hours + 23L) / 24L + " 天";
    }

    /**
     * Appends the time left of a stored, server-active membership that is not lifetime:
     * "X" becomes "X · 剩余 3 天". Other text is returned as it is.
     */
    public static String appendMembershipLabel(Context context, String text) {
        SharedPreferences prefs = context.getSharedPreferences("cook_online_membership", 0);
        if (!prefs.getBoolean("server_active", false) || prefs.getBoolean("lifetime", false)) {
            return text;
        }
        String remaining = formatRemaining(prefs.getLong("expires_at_ms", 0L) - System.currentTimeMillis());
        return remaining.isEmpty() ? text : text + " · " + remaining;
    }
    /** The quick panel's first six tiles, all off, for a panel that never saved its list. */
    public static List<ToolHolder> defaultToggles() {
        return Arrays.asList(new ToolHolder(QuickTile.MOBILE_DATA, false), new ToolHolder(QuickTile.WIFI, false),
                new ToolHolder(QuickTile.BLUETOOTH, false), new ToolHolder(QuickTile.DARK_MODE, false),
                new ToolHolder(QuickTile.TORCH, false), new ToolHolder(QuickTile.AIRPLANE_MODE, false));
    }

    /** Logs one capability check outcome; the detail is a coarse bucket, never raw data. */
    public static void reportCapabilityResult(Context context, int status, String phase, String reason, String detail) {
        Log.i("CookCapability", "status=" + status + ";phase=" + phase + ";reason=" + reason + ";detail=" + detail
                + ";package=" + context.getPackageName());
    }

    /** Guards sequence: the newest membership request, the only one whose response is applied. */
    public static final Object stateLock = new Object();
    public static long sequence;
    /** The newest request whose response was applied. */
    public static long verifiedSequence;

    /** Starts a membership request; a response is applied only while it is still the newest. */
    public static long nextSequence() {
        synchronized (stateLock) {
            return ++sequence;
        }
    }

    /** True while no membership request began after this one. */
    public static boolean isLatestSeq(long requestSequence) {
        synchronized (stateLock) {
            return requestSequence == sequence;
        }
    }

    /**
     * Waits, off the main thread, up to 10 s for a request newer than this one to have its
     * response applied; false on timeout or interrupt.
     */
    public static boolean awaitVerified(long requestSequence) {
        long deadline = SystemClock.uptimeMillis() + 10_000L;
        synchronized (stateLock) {
            while (verifiedSequence <= requestSequence) {
                long left = deadline - SystemClock.uptimeMillis();
                if (left <= 0L) {
                    return false;
                }
                try {
                    stateLock.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            return true;
        }
    }

    /** Stores the server's membership status unless a newer request began; false when not stored. */
    public static boolean applyMembershipIfCurrent(Context context, JSONObject response, long requestSequence) {
        if (context == null || response == null) {
            return false;
        }
        synchronized (stateLock) {
            if (requestSequence <= 0L || requestSequence != sequence) {
                return false;
            }
            AvatarCache.applyMembershipStatus(context, response);
            verifiedSequence = requestSequence;
            stateLock.notifyAll();
            return true;
        }
    }

    /**
     * For an answer that carries no membership: marks the request verified while it is still the
     * newest, storing nothing; false when a newer request began.
     */
    public static boolean applyEmptyMembership(long requestSequence) {
        synchronized (stateLock) {
            if (requestSequence <= 0L || requestSequence != sequence) {
                return false;
            }
            verifiedSequence = requestSequence;
            stateLock.notifyAll();
            return true;
        }
    }

    /** Drops the frames up to the last one in the named class, so the trace starts at its caller. */
    public static <T extends Throwable> T trimStackTrace(T throwable, String className) {
        StackTraceElement[] stack = throwable.getStackTrace();
        int last = -1;
        for (int i = 0; i < stack.length; i++) {
            if (className.equals(stack[i].getClassName())) {
                last = i;
            }
        }
        throwable.setStackTrace(Arrays.copyOfRange(stack, last + 1, stack.length));
        return throwable;
    }

    /**
     * Binds the expanded popup's blur slider and its minus and plus buttons to the stored radius
     * (0 to 9 dp, 0 turns the blur off); null when the page has no such slider.
     */
    public static SliderBinding bindBlurSlider(View root, BooleanSupplier enabledCheck) {
        View slider = ViewUtils.findViewByName(root, "cookExpandedPopupBlurSlider");
        if (!(slider instanceof LiquidSliderView)) {
            return null;
        }
        Context app = root.getContext().getApplicationContext();
        return new SliderBinding((LiquidSliderView) slider,
                ViewUtils.findViewByName(root, "cookExpandedPopupBlurMinus"),
                ViewUtils.findViewByName(root, "cookExpandedPopupBlurPlus"), 9,
                "开启背景磨砂？", "磨砂会实时模糊背景，\n部分机型可能增加耗电，\n唤醒时可能出现卡顿或掉帧。\n\n可随时把强度调回 0 关闭。",
                new DimenSupplier2(root, 1),
                value -> app.getSharedPreferences("cook_ios27_liquid_glass", 0).edit()
                        .putInt("expanded_popup_blur_radius_dp", value).apply(),
                enabledCheck);
    }
}
