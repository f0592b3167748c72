/*
 * Drives a standby-clock preview with a digital and an analog variant. It looks up its views by
 * resource name, styles them from the stored notch color, shape and border settings, and keeps the
 * chosen mode in settings.timePrefs. The constructor wires listeners onto calendars, clocks,
 * scrollers, radio buttons, the view tree, the attach state and the application's activity
 * lifecycle, then calls refresh. If any of that throws, close runs and the error is rethrown.
 * refresh recolors and redates the views, then calls scheduleCycle, which posts cycleTask only
 * while the root view is attached, shown and focused. refresh, scheduleCycle, setStandByMode,
 * updateSlot and close must run on the main thread, and close does its work once.
 */
package app.notch;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.UserManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.zentenix.notchscreenview.customClockViews.AnalogClock;
import com.zentenix.notchscreenview.customClockViews.DigitalClock;
import com.zentenix.notchscreenview.customClockViews.StandByAnalogCalender;
import com.zentenix.notchscreenview.customClockViews.StandByCalender;
import com.zentenix.notchscreenview.customClockViews.StandByScroller;
import com.zentenix.notchscreenview.customviews.CustomRadiusCardView;
import com.telrevia.cook.R;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Objects;

public final class StandByPreview implements AutoCloseable {
    /**
     * Delay in milliseconds between scheduleCycle posting cycleTask and the task running.
     */
    private static final long CYCLE_INTERVAL = 1000L;
    /**
     * updateSlot indexes both per-slot arrays directly, so a slot outside 0..3 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int SLOTS = 4;
    private static final int DIGITAL = 0;
    static final int MODE_DIGITAL = 0;
    static final int MODE_ANALOG = 1;

    /**
     * Posted by scheduleCycle, and removed either by close or when scheduleCycle finds a cycling
     * condition failing.
     */
    public final DelayedRunnable cycleTask = new DelayedRunnable(this, 16);
    public final Activity activity;
    public final View rootView;
    public final QuickSettingsStore settings;
    public final ConditionCheck config;
    public final SharedPreferences prefs;
    public final ImageView digitalRadio;
    public final ImageView analogRadio;
    public final CardView digitalCard;
    public final CardView analogCard;
    public final DigitalClock digitalClock;
    public final AnalogClock analogClock;
    public final StandByCalender calendar;
    public final StandByAnalogCalender analogCalendar;
    public final StandByScroller digitalScroller;
    public final StandByScroller analogScroller;
    public final TextView digitalDateText;
    public final TextView digitalDayText;
    public final TextView digitalMonthText;
    public final TextView analogDateText;
    public final TextView analogDayText;
    public final TextView analogMonthText;
    public final ViewPager2 digitalPager;
    public final ViewPager2 analogPager;
    public final ViewTreeObserver treeObserver;
    public final ActivityCallbacks lifecycleListener;
    public final WindowFocusHandler focusListener;
    public final LayoutListener2 layoutListener;
    public final ViewAttachListener attachListener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * For each slot, the wall-clock time when it last went from visible to hidden. Every entry
     * starts at the construction time.
     */
    public final long[] lastSwitchTimes = new long[SLOTS];
    public final boolean[] visibleFlags = new boolean[SLOTS];
    public boolean autoCycle = true;
    public boolean initialized;
    /**
     * Stops scheduleCycle from posting a second copy. Within this file it is cleared only when a
     * cycling condition fails, when a post is rejected, or by close.
     */
    public boolean cycleScheduled;
    public boolean destroyed;
    public int standByMode;
    public int digitalValue;
    public int analogValue;

    public StandByPreview(Activity activity, View rootView, QuickSettingsStore settings, ConditionCheck config) {
        // These listeners are created before the try block, so a close triggered by a failure
        // there removes exactly the instances that may have been added.
        layoutListener = new LayoutListener2(this, 1);
        focusListener = new WindowFocusHandler(this, 1);
        attachListener = new ViewAttachListener(this, 15);
        lifecycleListener = new ActivityCallbacks(this, 3);
        checkMainThread();
        this.activity = Objects.requireNonNull(activity);
        this.rootView = Objects.requireNonNull(rootView);
        this.settings = settings;
        this.config = config;

        // Fall back to device-protected storage while the user is still locked.
        Context protectedContext = activity;
        UserManager storage = activity.getSystemService(UserManager.class);

        // Before the first unlock after boot, credential-protected storage cannot be read, so the
        // device-protected context is used instead.
        if (storage == null || !storage.isUserUnlocked()) {
            protectedContext = activity.createDeviceProtectedStorageContext();
        }

        SharedPreferences sharedPreferences = protectedContext.getSharedPreferences(
                "mySmartPreference",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

        prefs = sharedPreferences;

        protectedContext.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE);
        protectedContext.getSharedPreferences("cook_privacy_indicator_preferences", Context.MODE_PRIVATE);

        digitalRadio = findViewByName("standByModeDigital", ImageView.class);
        analogRadio = findViewByName("standByModeAnalog", ImageView.class);

        digitalCard = findViewByName("activityStandByDigitalView", CardView.class);
        analogCard = findViewByName("activityStandByAnalogView", CardView.class);

        digitalClock = findViewByName("clockStandbyActDigital", DigitalClock.class);
        analogClock = findViewByName("clockStandbyActAnalog", AnalogClock.class);

        calendar = findViewByName("calendarStandbyActDigital", StandByCalender.class);
        analogCalendar = findViewByName("calendarStandbyActAnalog", StandByAnalogCalender.class);

        digitalScroller = findViewByName("scrollerStandbyActDigital", StandByScroller.class);
        analogScroller = findViewByName("scrollerStandbyActAnalog", StandByScroller.class);

        digitalDateText = findViewByName("txtDateNameActDigital", TextView.class);
        digitalDayText = findViewByName("txtDayNameActDigital", TextView.class);
        digitalMonthText = findViewByName("txtMonthNameActDigital", TextView.class);

        analogDateText = findViewByName("txtDateNameActAnalog", TextView.class);
        analogDayText = findViewByName("txtDayNameActAnalog", TextView.class);
        analogMonthText = findViewByName("txtMonthNameActAnalog", TextView.class);

        // The digital pager is taken from the clock's only child rather than by id, so any other
        // layout of that child fails here.
        if (digitalClock.getChildCount() != 1
                || !(digitalClock.getChildAt(0) instanceof ViewPager2)) {
            throw new IllegalStateException("Actual Digital preview pager missing");
        }

        digitalPager = (ViewPager2) digitalClock.getChildAt(0);
        analogPager = analogClock.getViewPager();

        // Fails construction with NullPointerException if the card background cannot be resolved.
        // applyCardStyle dereferences that same drawable later.
        Objects.requireNonNull(
                AppCompatResources.getDrawable(activity, R.drawable.bg_black_notch_notification),
                "Original preview background missing");

        ViewAttachListener attachChecker = attachListener;

        Arrays.fill(lastSwitchTimes, System.currentTimeMillis());

        try {
            calendar.setTheUnfoldChanger(false);
            analogCalendar.setTheUnfoldChanger(false);

            calendar.setOnDateChanged(new CapsuleTextListener(this, 0));
            analogCalendar.setOnDateChanged(new CapsuleTextListener(this, 1));

            digitalClock.callback = new CapsuleTextListener(this, 2);
            analogClock.pageListener = new CapsuleTextListener(this, 3);

            digitalScroller.scrollListener = new CapsuleTextListener(this, 4);
            analogScroller.scrollListener = new CapsuleTextListener(this, 5);

            digitalRadio.setOnClickListener(new IndexClickListener(this, 0));
            analogRadio.setOnClickListener(new IndexClickListener(this, 1));

            treeObserver = rootView.getViewTreeObserver();
            treeObserver.addOnGlobalLayoutListener(layoutListener);
            treeObserver.addOnWindowFocusChangeListener(focusListener);
            rootView.addOnAttachStateChangeListener(attachChecker);
            activity.getApplication().registerActivityLifecycleCallbacks(lifecycleListener);

            // Set before refresh, so that if refresh throws, close still unregisters the lifecycle
            // callbacks registered just above.
            initialized = true;
            refresh();
        } catch (RuntimeException | Error error) {
            try {
                close();
            } catch (RuntimeException | Error closeError) {
                error.addSuppressed(closeError);
            }
            throw error;
        }
    }

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Quick preview requires Main");
        }
    }

    /**
     * Resolves the id by name in the activity's package at run time, where 0 means no such id. A
     * missing view or one of the wrong type fails isInstance and throws IllegalStateException
     * naming the view.
     */
    public <T extends View> T findViewByName(String name, Class<T> type) {
        int identifier = rootView.getResources().getIdentifier(
                name,
                "id",
                activity.getPackageName());
        View view = identifier == 0 ? null : rootView.findViewById(identifier);

        if (!type.isInstance(view)) {
            throw new IllegalStateException("Actual Quick preview View missing: " + name);
        }

        return type.cast(view);
    }

    public void refresh() {
        checkMainThread();

        if (destroyed) {
            return;
        }

        // Read fresh on each refresh. A stored 0 selects the digital radio and 1 selects the
        // analog one.
        standByMode = settings
                .timePrefs
                .getInt("enable_stand_by_mode_number", MODE_DIGITAL);

        digitalRadio.setImageResource(standByMode == MODE_ANALOG
                ? R.drawable.stand_by_ic_radio_not_selected
                : R.drawable.stand_by_ic_radio_selected);

        analogRadio.setImageResource(standByMode == MODE_DIGITAL
                ? R.drawable.stand_by_ic_radio_not_selected
                : R.drawable.stand_by_ic_radio_selected);

        // A malformed stored string makes parseColor throw IllegalArgumentException. The default
        // gives black.
        int notchColor = Color.parseColor(prefs.getString("NotchColor", "#000000"));

        // Perceived brightness of the notch color decides between black and white text.
        int brightness = (Color.red(notchColor) * 299
                + Color.green(notchColor) * 587
                + Color.blue(notchColor) * 114) / 1000;

        int foreground = brightness > 128 ? Color.BLACK : Color.WHITE;

        digitalClock.setClockColor(foreground);
        analogClock.applyColors(foreground, notchColor);

        calendar.setColor(foreground);
        analogCalendar.setColor(foreground);

        TextView[] labels = {
                digitalDateText,
                digitalDayText,
                digitalMonthText,
                analogDateText,
                analogDayText,
                analogMonthText
        };

        for (TextView label : labels) {
            label.setTextColor(foreground);
        }

        applyCardStyle(digitalCard, notchColor);
        applyCardStyle(analogCard, notchColor);

        // The analog calendar is given today's date explicitly, while the digital one updates
        // without an argument.
        analogCalendar.updateDate(LocalDate.now());
        calendar.updateDate();

        // Runs last, so a refresh can restart cycling that stopped while the view was hidden or
        // unfocused.
        scheduleCycle();
    }

    public void applyCardStyle(CardView card, int backgroundColor) {
        float radius = CustomRadiusCardView.getRadius();
        card.setRadius(radius);

        // mutate gives this card its own drawable state, so the color, radii and stroke set below
        // do not leak to the other card using the same resource.
        Drawable background = AppCompatResources.getDrawable(
                activity,
                R.drawable.bg_black_notch_notification).mutate();

        if (!(background instanceof GradientDrawable)) {
            throw new IllegalStateException("Original preview gradient missing");
        }

        GradientDrawable gradient = (GradientDrawable) background;
        gradient.setColor(backgroundColor);

        float none = 0F;
        float[] corners;
        // Style 1 rounds all four corners. Any other value leaves the first four entries, the x/y
        // radii of top-left and top-right, at zero, so only the bottom corners are rounded.
        int notchStyle = prefs.getInt("keyNotchStyle", 1);

        if (notchStyle == 1) {
            corners = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
        } else {
            corners = new float[] { none, none, none, none, radius, radius, radius, radius };
        }

        gradient.setCornerRadii(corners);

        boolean borderEnabled = prefs.getBoolean("isBigNotchBorderEnabled", false);
        if (borderEnabled) {
            float density = activity.getResources().getDisplayMetrics().density;
            // One dp truncated to whole pixels: a density of 2.75 gives 2 px and 0.75 gives 0 px.
            int strokeWidth = (int) density;
            String color = prefs.getString("notchExpandedBorderColorKey", "#FFFF00FF");
            gradient.setStroke(strokeWidth, Color.parseColor(color));
        }

        card.setBackground(background);
    }

    public void scheduleCycle() {
        checkMainThread();

        if (destroyed) {
            return;
        }

        // If any condition fails, a pending post is cancelled and the flag cleared, so cycling
        // stays stopped until a later call finds the view attached, shown and focused.
        if (!autoCycle
                || !rootView.isAttachedToWindow()
                || !rootView.isShown()
                || !rootView.hasWindowFocus()) {
            cycleScheduled = false;
            handler.removeCallbacks(cycleTask);
            return;
        }

        if (cycleScheduled) {
            return;
        }

        cycleScheduled = true;

        // postDelayed returns false when the main looper is quitting. The flag is reset before
        // throwing so a later call can try again.
        if (!handler.postDelayed(cycleTask, CYCLE_INTERVAL)) {
            cycleScheduled = false;
            throw new IllegalStateException("Preview cycle post rejected");
        }
    }

    public void setStandByMode(int target) {
        checkMainThread();

        if (destroyed || target == standByMode) {
            return;
        }

        // When config answers false the call is ignored, leaving the icons and the stored mode
        // unchanged.
        if (!config.getAsBoolean()) {
            return;
        }

        digitalRadio.setImageResource(target == MODE_ANALOG
                ? R.drawable.stand_by_ic_radio_not_selected
                : R.drawable.stand_by_ic_radio_selected);

        analogRadio.setImageResource(target == MODE_DIGITAL
                ? R.drawable.stand_by_ic_radio_not_selected
                : R.drawable.stand_by_ic_radio_selected);

        // Only 0 and 1 are stored. Any other target throws before the preference write and before
        // standByMode changes.
        if (target != MODE_DIGITAL && target != MODE_ANALOG) {
            throw new IllegalArgumentException("Unknown original Standby mode");
        }

        // refresh reads this same key, so a later refresh shows the mode chosen here.
        PreferenceUtils.putInt(settings.timePrefs, "enable_stand_by_mode_number", target);
        standByMode = target;
    }

    public void updateSlot(int slot, int value, boolean visible) {
        checkMainThread();

        if (destroyed) {
            return;
        }

        // Only a visible-to-hidden change stamps the time. The value is kept only when the slot is
        // hidden: slot 0 writes digitalValue and every other slot writes analogValue.
        boolean previousVisible = visibleFlags[slot];

        if (!visible) {
            if (previousVisible) {
                lastSwitchTimes[slot] = System.currentTimeMillis();
            }

            if (slot == DIGITAL) {
                digitalValue = value;
            } else {
                analogValue = value;
            }
        }

        visibleFlags[slot] = visible;
    }

    @Override
    public void close() {
        checkMainThread();

        if (destroyed) {
            return;
        }

        // Set first, so repeated close calls return early and the other guarded methods stop
        // working.
        destroyed = true;
        cycleScheduled = false;
        handler.removeCallbacks(cycleTask);

        // The lifecycle callbacks are unregistered only if construction got past registering them,
        // which initialized records.
        if (initialized) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleListener);
        }

        initialized = false;

        ViewTreeObserver currentTree = treeObserver;

        // treeObserver is still null when construction failed before it was assigned, and a stored
        // observer can be dead after the view attaches to a window. Either way the root's current
        // observer is used.
        if (currentTree == null || !currentTree.isAlive()) {
            currentTree = rootView.getViewTreeObserver();
        }

        if (currentTree.isAlive()) {
            currentTree.removeOnGlobalLayoutListener(layoutListener);
            currentTree.removeOnWindowFocusChangeListener(focusListener);
        }

        rootView.removeOnAttachStateChangeListener(attachListener);

        // Clears every callback set in the constructor and halts calendar updates and scroller
        // animations, so none of these views calls back into a closed preview.
        digitalRadio.setOnClickListener(null);
        analogRadio.setOnClickListener(null);
        digitalClock.callback = null;
        analogClock.pageListener = null;
        digitalScroller.scrollListener = null;
        analogScroller.scrollListener = null;
        calendar.setOnDateChanged(null);
        analogCalendar.setOnDateChanged(null);
        calendar.stopUpdates();
        analogCalendar.stopUpdates();
        digitalScroller.scroller.abortAnimation();
        analogScroller.scroller.abortAnimation();

        // The pager's first child is its RecyclerView. Scrolling is stopped (fling, smooth scroll
        // and its pending callbacks), so no scroll work runs on the views after close.
        RecyclerView digitalRecycler =
                (RecyclerView) digitalPager.getChildAt(0);
        digitalRecycler.stopScroll();

        RecyclerView analogRecycler =
                (RecyclerView) analogPager.getChildAt(0);
        analogRecycler.stopScroll();
    }
}
