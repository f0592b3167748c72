/*
 * Main-thread service object that turns stored notch settings into notification styling: text
 * sizes scaled from stored percentages, background and text colours resolved per package, and
 * colours applied to the single-notification views. It tracks started appearance tasks in a set
 * and runs their work on a single daemon background thread; close cancels them all and shuts that
 * executor down. The volatile session field is also the open flag: close clears it, and each
 * getter goes through requireSession, which throws once it is null. Construction, task starts,
 * colour application and close all require the main looper.
 */
package app.notch;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.telrevia.cook.R;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Resolves notification colours and text sizes from settings and runs appearance tasks. */
public final class NotificationAppearance implements AutoCloseable {
    /**
     * View ids of the four action buttons of a single notification.
     */
    public static final int[] BUTTON_IDS = {R.id.singleNotifBtn1, R.id.singleNotifBtn2,
            R.id.singleNotifBtn3, R.id.singleNotifBtn4};
    /**
     * applyColors recolours exactly these three text ids, looping over indexes 0 to 2.
     */
    public static final int[] TEXT_IDS = {R.id.txtSingleNotifAppName,
            R.id.txtSingleNotifTimeArrived, R.id.txtSingleNotifTitle};
    public static final int[] ACTION_ICON_IDS = {R.id.imgClearSingleNotif,
            R.id.colseSingleReplylayout, R.id.imgSingleNotifArrow,
            R.id.imgSingleNotifButtonSendReply, R.id.imgSingleNotifBlock};

    /**
     * Handler bound to the main looper, for posting work back to the View thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single background thread, so submitted appearance work runs one task at a time in
     * submission order.
     */
    public final ExecutorService executor =
            Executors.newSingleThreadExecutor(new NamedDaemonThreadFactory(3));
    /**
     * Started tasks; close iterates over a copy and removes each entry.
     */
    public final HashSet<NotificationAppearanceTask> pendingTasks = new HashSet<>();
    public final MyAccesibilityService service;
    public final SharedPreferences prefs;
    public final SharedPreferences colorPrefs;
    public final NotificationPanelView viewHolder;
    /**
     * Null means closed; volatile so a thread other than the main one sees the close.
     */
    public volatile NotificationController session;
    /**
     * Holds the min and max bounds for title, sub-text and button sizes, built from the service's
     * resources.
     */
    public final ChannelState textSizes;

    public NotificationAppearance(MyAccesibilityService service, NotchSettings settings,
            NotificationPanelView host, NotificationController session) {
        NotificationAppearance.requireMainThread();
        this.service = Objects.requireNonNull(service, "actual service context");
        // Null settings throw NullPointerException with this message; the primary store supplies
        // the font style and the global NotchColor and NotchTextColor values.
        this.prefs = (SharedPreferences) Objects.requireNonNull(settings,
                "actual service preferences").primary;
        // The secondary store supplies the text-size percentages and the analysed per-app colours.
        this.colorPrefs = (SharedPreferences) settings.secondary;
        this.viewHolder = host;
        this.session = session;
        this.textSizes = new ChannelState(service.getResources());
    }

    /** Cancels every pending task and shuts the executor down, once. */
    @Override
    public void close() {
        NotificationAppearance.requireMainThread();
        // A second close finds the session already null and returns, so cancellation and shutdown
        // happen once.
        if (this.session == null) {
            return;
        }
        // Cleared before cancelling, so getters throw at once even if a cancel below fails.
        this.session = null;
        RuntimeException failure = null;
        try {
            // Iterates over a copy because the loop removes from pendingTasks, which would
            // otherwise break the iteration.
            for (NotificationAppearanceTask task : new HashSet<>(this.pendingTasks)) {
                try {
                    task.cancel();
                } catch (RuntimeException error) {
                    // The first failing cancel becomes the thrown exception and later ones are
                    // attached as suppressed, so every task is still cancelled and removed.
                    if (failure == null) {
                        failure = error;
                    } else {
                        failure.addSuppressed(error);
                    }
                } finally {
                    this.pendingTasks.remove(task);
                }
            }
        } finally {
            // shutdownNow interrupts running work and drops queued work; it runs even if the loop
            // itself throws.
            this.executor.shutdownNow();
        }
        // The collected failure is rethrown only after the executor has been shut down.
        if (failure != null) {
            throw failure;
        }
    }

    /** Starts a task with the default steps. */
    public NotificationAppearanceTask startTask(ResultCallback12 callback) {
        NotificationAppearance.requireMainThread();
        NotificationAppearanceTask task = new NotificationAppearanceTask(this, callback);
        // Registered before submit, so close can reach the task from the moment it exists.
        this.pendingTasks.add(task);
        task.submit(new StateCallable(this, 1),
                new SingleNotifStyler(this, task, 1));
        return task;
    }

    /** Starts a task for the given notification key. */
    public NotificationAppearanceTask startTaskFor(final String sbnKey, boolean technique,
            ResultCallback12 callback) {
        NotificationAppearance.requireMainThread();
        // Unlike startTask, this rejects a null callback up front.
        Objects.requireNonNull(callback, "q7 continuation");
        NotificationAppearanceTask task = new NotificationAppearanceTask(this, callback);
        this.pendingTasks.add(task);
        task.submit(new BackgroundCallable(this, 6, sbnKey),
                new ProgressListener(technique, task));
        return task;
    }

    /** The chosen font style name ("key_font_style"); unset reads as System. Throws after close. */
    public String getFontFamily() {
        // Called only for the closed check; the returned session is not used.
        requireSession();
        return prefs.getString("key_font_style", "System");
    }

    /** Title text size from the stored percentage, in the session's units. */
    public int getTitleTextSize() {
        NotificationController current = requireSession();
        // 100 percent is the fallback when the key is missing or holds another type, since getInt
        // then throws ClassCastException and the catch keeps the default.
        int percent = 100;
        try {
            percent = colorPrefs.getInt("notification_text_title_size", 100);
        } catch (Exception ignored) {
        }
        ChannelState sizes = this.textSizes;
        // The percentage is mapped onto the title's min/max bounds, then converted to the
        // session's display units with rounding.
        int size = ChannelState.scaled(percent, sizes.titleMin, sizes.titleMax);
        return current.host.scene.flashOwner.scaleRounded(size);
    }

    public int getSubTextSize() {
        // Same steps as the title size, using the sub-text key and bounds.
        NotificationController current = requireSession();
        int percent = 100;
        try {
            percent = colorPrefs.getInt("notification_text_sub_text_size", 100);
        } catch (Exception ignored) {
        }
        ChannelState sizes = this.textSizes;
        int size = ChannelState.scaled(percent, sizes.subMin, sizes.subMax);
        return current.host.scene.flashOwner.scaleRounded(size);
    }

    public int getButtonTextSize() {
        // Same steps as the title size, using the button key and bounds.
        NotificationController current = requireSession();
        int percent = 100;
        try {
            percent = colorPrefs.getInt("notification_text_button_text_size", 100);
        } catch (Exception ignored) {
        }
        ChannelState sizes = this.textSizes;
        int size = ChannelState.scaled(percent, sizes.buttonMin, sizes.buttonMax);
        return current.host.scene.flashOwner.scaleRounded(size);
    }

    /** Resolves background and text colours for a package, or for the latest notification. */
    public NotchColor getColors(String packageName) {
        NotificationController current = requireSession();
        // Global fallback
        String bgHex = prefs.getString("NotchColor", "#000000");
        // A stored hex that cannot be parsed makes parseColor throw here; unlike the per-app
        // lookups below, this is outside any try.
        int notchColor = Color.parseColor(bgHex != null ? bgHex : "#000000");
        String textHex = prefs.getString("NotchTextColor", "#FFFFFF");
        int textColor = Color.parseColor(textHex != null ? textHex : "#FFFFFF");
        String resolvedPackage = packageName;
        // With no package given, the package of the last entry in the notification window list is
        // used; with an empty or null list, the global colours are returned.
        if (resolvedPackage == null) {
            List<NotificationItem> items = current.host.host.notificationWindows;
            if (items != null && !items.isEmpty()) {
                resolvedPackage = items.get(items.size() - 1).packageName;
            } else {
                resolvedPackage = null;
            }
        }
        NotchColor out;
        if (resolvedPackage == null) {
            out = new NotchColor(notchColor, textColor);
        } else {
            // Evaluated before the try, so a failure here is not covered by the fallback below.
            boolean autoColor = NotificationSession.isAutoColorEnabled(current.host, this.service);
            int backgroundColor;
            try {
                // A per-app custom colour wins over the analysed app colour, which wins over the global one
                Integer targetBg = null;
                // The custom colour is read only while SettingsHelper reports the service active;
                // its key is the prefix followed by the package name.
                if (this.service != null && SettingsHelper.isActive(this.service)) {
                    String stored = CookLauncherUtils.getTimePreferences(this.service)
                            .getString("notch_custom_app_color_" + resolvedPackage, null);
                    if (stored != null) {
                        targetBg = Integer.valueOf(Color.parseColor(stored));
                    }
                }
                if (targetBg != null) {
                    backgroundColor = targetBg.intValue();
                } else if (autoColor) {
                    String originalHex = colorPrefs.getString(
                            "notch_original_app_color_" + resolvedPackage, null);
                    if (originalHex != null) {
                        backgroundColor = Color.parseColor(originalHex);
                    } else {
                        backgroundColor = notchColor;
                    }
                } else {
                    backgroundColor = notchColor;
                }
            } catch (Exception ignored) {
                backgroundColor = notchColor;
            }
            // When the background stayed global, the stored global text colour is kept unchanged.
            if (backgroundColor != notchColor) {
                // Background differs from the global one, so pick a readable text colour
                double luminance = (0.299 * Color.red(backgroundColor)
                        + 0.587 * Color.green(backgroundColor)
                        + 0.114 * Color.blue(backgroundColor)) / 255;
                // Luminance weights sum to 1, so the split is at luminance 0.5: red 255,0,0 gives
                // 0.299, and 0.701 ≥ 0.5 picks white; grey 128,128,128 gives about 0.502, and
                // 0.498 picks black.
                textColor = (1 - luminance >= 0.5) ? Color.WHITE : Color.BLACK;
            }
            out = new NotchColor(backgroundColor, textColor);
        }
        // With liquid glass on, the resolved background is kept but the text is forced to white
        // (-1 is 0xFFFFFFFF), whatever the luminance step chose.
        if (CookUtils.isLiquidGlassEnabled(this.service)) {
            int bgColorInt = out.backgroundColor;
            int txtColorInt = -1; // Color.WHITE
            out = new NotchColor(bgColorInt, txtColorInt);
        }
        return out;
    }

    /**
     * Returns the live session or throws IllegalStateException after close; the field is read
     * once, so the check and the return see the same value.
     */
    public NotificationController requireSession() {
        NotificationController current = this.session;
        if (current == null) {
            throw new IllegalStateException("Notification appearance is closed");
        }
        return current;
    }

    /**
     * Returns null while the panel has no root layout, so callers' null checks also cover a panel
     * that is not inflated.
     */
    public View findView(int idRes, Class kind) {
        return this.viewHolder.rootLayout == null ? null
                : this.viewHolder.findView(idRes, kind);
    }

    /**
     * Applies a colour pair to the single-notification views (background tint, then the first
     * three text ids) and reports completion to callback at once.
     */
    public Cancelable applyColors(NotchColor color, CallCallback callback) {
        requireMainThread();
        requireSession();
        applyTintById(this, R.id.notifSingleSizeLayout, color.backgroundColor);
        for (int i = 0; i < 3; i++) {
            applyTextColor(this, TEXT_IDS[i], color.textColor);
        }
        // The callback gets a null result and a null error synchronously, before this method
        // returns.
        callback.onResult(null, null);
        return new ResourceReleaser(0);
    }

    public static void applyTintById(NotificationAppearance holder, int idRes, int color) {
        View view = holder.findView(idRes, View.class);
        if (view != null) {
            // Views absent from the layout are skipped without error.
            view.setBackgroundTintList(ColorStateList.valueOf(color));
        }
    }

    public static void applyTextColor(NotificationAppearance holder, int idRes, int color) {
        TextView textView = (TextView) holder.findView(idRes, TextView.class);
        if (textView != null) {
            textView.setTextColor(color);
        }
    }

    public static void requireMainThread() {
        // Compares loopers, so any other thread fails, including one with no looper, where
        // myLooper is null.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Notification appearance requires the View thread");
        }
    }
}
