/*
 * Binds a notification settings page to two SharedPreferences files and keeps its switches, ticks,
 * radio buttons, badges and duration sliders in step with the stored values. The constructor runs
 * on the main thread: it opens the preferences, looks up views that must exist, attaches click and
 * slider listeners tracked in clickableViews, and ends with refreshUi. Most action methods write
 * preferences and then call refreshUi to redraw from storage. close detaches every listener and
 * drops the view and activity references, after which refreshUi and close return at once.
 */
package app.notch;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.UserManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zentenix.notchscreenview.customliquid.LiquidSliderView;
import com.zentenix.notchscreenview.service.FloatingNotifService;
import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public final class NotificationSettingsPanel implements AutoCloseable {
    /**
     * Each view that got a listener through bindRow, held once, so close can detach them all.
     */
    public final ArrayList clickableViews = new ArrayList();
    /**
     * Index-aligned with prefKeys, prefDefaults and the switch id array in the constructor.
     */
    public final ImageView[] switchViews = new ImageView[9];
    /**
     * Index 0 is read from smartPrefs and the rest from timePrefs; index 7's key is not read by
     * refreshUi, which takes that switch from AppPrefs.isShowWhenDnd.
     */
    public final String[] prefKeys = new String[]{
            "isNotifEnabled",
            "key_auto_notch_content_after_reading_disappear",
            "key_swipe_to_remove_notif",
            "key_play_clearall_sound",
            "key_allow_notif_in_lock",
            "key_allow_small_notif_in_lock",
            "key_allow_click_notif_in_lock",
            "key_show_when_dnd",
            "hide_small_big_notif_in_gameMode"
    };
    /**
     * Fallback for each key in prefKeys order when the key is missing or unreadable; for example
     * index 0 defaults to false and index 1 to true.
     */
    public final boolean[] prefDefaults = new boolean[]{
            false,
            true,
            false,
            false,
            true,
            true,
            true,
            false,
            true
    };
    /**
     * Radio k is checked when key_small_notch_right_icon equals k.
     */
    public final RadioButton[] radioButtons = new RadioButton[4];
    /**
     * There are only three badges for four radios, so a stored right icon of 3 checks the last
     * radio and hides every badge.
     */
    public final View[] badgeViews = new View[3];

    /**
     * Opened with MODE_MULTI_PROCESS; holds isNotifEnabled and notif_style, while timePrefs holds
     * the other settings read here.
     */
    public final SharedPreferences smartPrefs;
    public final SharedPreferences timePrefs;

    public ImageView autoNotchTick;
    public ImageView neverNotchTick;
    public ImageView autoTapNotchTick;
    public View autoNotchDurationLayout;
    public ImageView notifStyle1Image;
    public ImageView notifStyle2Image;
    public TextView expandedPopupDurationText;
    public LiquidSliderView expandedPopupSlider;
    public TextView autoNotchDurationText;
    public LiquidSliderView autoNotchDurationSlider;
    public ImageView silentNotifSwitch;
    public Activity activity;
    public View page;
    /**
     * Latest exception swallowed by readBoolean, saveContentDisappear or
     * toggleSilentAppsNotification; the last two reset it to null first, readBoolean does not.
     */
    public RuntimeException lastError;

    public NotificationSettingsPanel(Activity activity, View page) {
        // Checked before anything is built, so an off-thread call throws IllegalStateException
        // with no listeners attached.
        ensureMainThread();
        this.activity = Objects.requireNonNull(activity, "activity");
        this.page = Objects.requireNonNull(page, "notification page");
        Context preferenceContext = activity;
        UserManager userManager = activity.getSystemService(UserManager.class);
        // Without a UserManager, or while the user is still locked, credential-protected storage
        // cannot be read, so both files come from device-protected storage instead.
        if (userManager == null || !userManager.isUserUnlocked()) {
            preferenceContext = activity.createDeviceProtectedStorageContext();
        }
        smartPrefs = preferenceContext.getSharedPreferences("mySmartPreference", Context.MODE_MULTI_PROCESS);
        timePrefs = preferenceContext.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE);
        preferenceContext.getSharedPreferences("cook_privacy_indicator_preferences", Context.MODE_PRIVATE);

        // Order must match prefKeys, since switchViews[k] is paired with prefKeys[k] in refreshUi.
        int[] switchIds = {
                R.id.imgSwitchNotification,
                R.id.imgSwitchAutoTapDisappear,
                R.id.imgSwitchSwipeRemoveNotif,
                R.id.imgSwitchClearAllSound,
                R.id.imgSwitchNotifInLock,
                R.id.imgSwitchSmallNotifInLock,
                R.id.imgSwitchClickNotifInLock,
                R.id.imgSwitchShowWhileDND,
                R.id.imgSwitchNotchHideNotificationGameMode
        };
        for (int index = 0; index < switchViews.length; index++) {
            // findNotifView throws on any missing id, so a layout without one of these views fails
            // here instead of leaving a null entry.
            switchViews[index] = (ImageView) findNotifView(switchIds[index]);
        }

        autoNotchTick = (ImageView) findNotifView(R.id.tickAutoNotchContentDisappear);
        neverNotchTick = (ImageView) findNotifView(R.id.tickNeverNotchContentDisappear);
        autoTapNotchTick = (ImageView) findNotifView(R.id.tickAutoTapNotchContentDisappear);
        autoNotchDurationLayout = findNotifView(R.id.layoutAutoNotchDuration);
        View autoNotchDisappearRow = findNotifView(R.id.layoutAutoNotchDisappear);
        View neverNotchRow = findNotifView(R.id.layoutNeverNotchDisappear);
        View tapNotchRow = findNotifView(R.id.layoutTapNotchDisappear);

        notifStyle1Image = (ImageView) findNotifView(R.id.imgNotifStyle1);
        notifStyle2Image = (ImageView) findNotifView(R.id.imgNotifStyle2);
        bindRow(findNotifView(R.id.relNotifStyle1), new NotifClickListener(this, 0));
        bindRow(notifStyle1Image, new NotifClickListener(this, 2));
        bindRow(findNotifView(R.id.relNotifStyle2), new NotifClickListener(this, 6));
        bindRow(notifStyle2Image, new NotifClickListener(this, 7));

        expandedPopupDurationText = (TextView) findNotifView(R.id.txtExpandedPopupDuration);
        expandedPopupSlider = (LiquidSliderView) findNotifView(R.id.seekExpandedPopupDuration);
        // Slider values are indexes, 0 to 18 here and 0 to 8 for the auto-hide slider; refreshUi
        // turns stored milliseconds into the nearest index.
        expandedPopupSlider.setValueRange(new ValueRange(0f, 18));
        // Separate listeners, codes 0 and 1, handle value changes and commits.
        expandedPopupSlider.setOnValueChangeListener(new DurationSliderListener(this, 0));
        expandedPopupSlider.setOnValueCommitListener(new DurationSliderListener(this, 1));
        bindRow(findNotifView(R.id.btnMinusExpandedPopupDuration),
                new NotifClickListener(this, 8));
        bindRow(findNotifView(R.id.btnPlusExpandedPopupDuration),
                new NotifClickListener(this, 10));

        autoNotchDurationText = (TextView) findNotifView(R.id.txtAutoNotchContentDisappearDuration);
        autoNotchDurationSlider = (LiquidSliderView) findNotifView(R.id.seekAutoNotchContentDisappearDuration);
        autoNotchDurationSlider.setValueRange(new ValueRange(0f, 8));
        autoNotchDurationSlider.setOnValueChangeListener(new DurationSliderListener(this, 2));
        autoNotchDurationSlider.setOnValueCommitListener(new DurationSliderListener(this, 3));
        bindRow(findNotifView(R.id.btmMinusAutoNotchContentDisappearDuration),
                new NotifClickListener(this, 9));
        bindRow(findNotifView(R.id.btmPlusAutoNotchContentDisappearDuration),
                new NotifClickListener(this, 11));

        int[] rowIds = {
                R.id.layoutDpNumber,
                R.id.layoutNumberBadge1,
                R.id.layoutArrowIcon2,
                R.id.layoutNothingSmall3
        };
        int[] radioIds = {
                R.id.radio_dpOrNumber,
                R.id.radio_numberBadge1,
                R.id.radio_arrowIcon2,
                R.id.radio_NothingSmall3
        };
        // The loop index is also the stored right-icon value that the radio stands for. The row's
        // ToggleClickListener3 gets that index with a third argument of 0, while the switches
        // below use 1.
        for (int index = 0; index < rowIds.length; index++) {
            radioButtons[index] = (RadioButton) findNotifView(radioIds[index]);
            bindRow(findNotifView(rowIds[index]),
                    new ToggleClickListener3(this, index, 0));
        }

        badgeViews[0] = findNotifView(R.id.chooseDpNumberBadge0);
        badgeViews[1] = findNotifView(R.id.chooseNumberBadge1);
        badgeViews[2] = findNotifView(R.id.chooseArrowBadge2);

        silentNotifSwitch = (ImageView) findNotifView(R.id.imgSilentNotif);
        bindRow(silentNotifSwitch, new NotifClickListener(this, 12));
        // The parent row gets its own listener code, so tapping anywhere on the row reacts, not
        // only the switch image.
        bindRow((View) silentNotifSwitch.getParent(),
                new NotifClickListener(this, 13));

        for (int index = 0; index < switchViews.length; index++) {
            ToggleClickListener3 listener = new ToggleClickListener3(this, index, 1);
            bindRow(switchViews[index], listener);
            // The image and its parent row share one listener per index, so both taps do the same
            // thing.
            bindRow((View) switchViews[index].getParent(), listener);
        }

        bindRow(autoNotchDisappearRow, new NotifClickListener(this, 14));
        bindRow(autoNotchTick, new NotifClickListener(this, 15));
        bindRow(neverNotchRow, new NotifClickListener(this, 16));
        bindRow(neverNotchTick, new NotifClickListener(this, 1));
        bindRow(tapNotchRow, new NotifClickListener(this, 3));
        bindRow(autoTapNotchTick, new NotifClickListener(this, 4));

        bindRow(findNotifView(R.id.lin2ndApproach), new NotifClickListener(this, 5));
        // Draws the stored state once all views are bound, before the page is first used.
        refreshUi();
    }

    public static void ensureMainThread() {
        // Compares loopers, so any thread other than the main one fails, including threads with
        // their own looper.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Notification settings belong to the main thread");
        }
    }

    public static void setTickImage(ImageView view, boolean checked) {
        view.setImageResource(checked ? R.drawable.tick_blue : R.drawable.untick_blue);
    }

    /**
     * False after close (activity null), while finishing or destroyed, or when ActivityPolicy
     * rejects the activity; the content-disappear, style and silent-apps methods skip their writes
     * then.
     */
    public final boolean isActivityAlive() {
        Activity current = activity;
        return current != null && !current.isFinishing() && !current.isDestroyed() && ActivityPolicy.isActivityReady(activity);
    }

    public final void bindRow(View row, View.OnClickListener listener) {
        // A null row throws NullPointerException with the message notification row; binding the
        // same view twice replaces its listener but keeps one list entry.
        Objects.requireNonNull(row, "notification row").setOnClickListener(listener);
        if (!clickableViews.contains(row)) {
            clickableViews.add(row);
        }
    }

    @Override
    public final void close() {
        // Activity is nulled last, so a second close finds it null and returns.
        ensureMainThread();
        if (activity == null) {
            return;
        }
        for (Object view : clickableViews) {
            ((View) view).setOnClickListener(null);
        }
        clickableViews.clear();
        for (int index = 0; index < switchViews.length; index++) {
            switchViews[index] = null;
        }
        autoNotchTick = null;
        neverNotchTick = null;
        autoTapNotchTick = null;
        autoNotchDurationLayout = null;
        // Slider listeners are cleared before the references are dropped, because nulling the
        // field alone would leave them attached to the view.
        if (expandedPopupSlider != null) {
            expandedPopupSlider.setOnValueChangeListener(null);
            expandedPopupSlider.setOnValueCommitListener(null);
        }
        expandedPopupSlider = null;
        expandedPopupDurationText = null;
        notifStyle1Image = null;
        notifStyle2Image = null;
        if (autoNotchDurationSlider != null) {
            autoNotchDurationSlider.setOnValueChangeListener(null);
            autoNotchDurationSlider.setOnValueCommitListener(null);
        }
        autoNotchDurationSlider = null;
        autoNotchDurationText = null;
        silentNotifSwitch = null;
        Arrays.fill(radioButtons, null);
        Arrays.fill(badgeViews, null);
        page = null;
        activity = null;
    }

    public final View findNotifView(int id) {
        // Reads the page set in the constructor, so it must not run after close has nulled page.
        View view = page.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException(StringFormatter.concat(id, "Missing notification view "));
        }
        return view;
    }

    public final boolean readBoolean(SharedPreferences preferences, String key, boolean defaultValue) {
        try {
            // SharedPreferences.getBoolean throws ClassCastException when the key holds another
            // type; that case gives the default and is kept in lastError.
            return preferences.getBoolean(key, defaultValue);
        } catch (RuntimeException exception) {
            lastError = exception;
            return defaultValue;
        }
    }

    public final void refreshUi() {
        ensureMainThread();
        if (activity == null) {
            return;
        }
        boolean accessibilityReady = AppSupport.isNotifServiceEnabled(activity)
                && AppSupport.isAccessibilityEnabled(activity);
        for (int index = 0; index < switchViews.length; index++) {
            boolean enabled = index == 7 ? AppPrefs.isShowWhenDnd(activity) : readBoolean(
                    index == 0 ? smartPrefs : timePrefs,
                    prefKeys[index],
                    prefDefaults[index]);
            // Switch 0 shows on only when its value is true and both services are enabled, so
            // isNotifEnabled true with accessibility off still draws it off. Other switches show
            // their value alone.
            switchViews[index].setImageResource(enabled && (index != 0 || accessibilityReady)
                    ? R.drawable.switch_on_new : R.drawable.switch_off_new);
        }

        // The after-reading tick is forced off while auto-disappear is on, and the duration row
        // shows only then; the never tick is drawn from its own key.
        boolean autoDisappear = readBoolean(timePrefs, "key_auto_notch_content_disappear", false);
        setTickImage(autoNotchTick, autoDisappear);
        setTickImage(neverNotchTick, readBoolean(timePrefs, "key_never_notch_content_disappear", false));
        setTickImage(autoTapNotchTick,
                !autoDisappear && readBoolean(timePrefs, "key_auto_notch_content_after_reading_disappear", true));
        autoNotchDurationLayout.setVisibility(autoDisappear ? View.VISIBLE : View.GONE);

        // Defaults to notif_1; any value other than notif_1 or notif_2 leaves both ticks off.
        String notifStyle = smartPrefs.getString("notif_style", "notif_1");
        setTickImage(notifStyle1Image, "notif_1".equals(notifStyle));
        setTickImage(notifStyle2Image, "notif_2".equals(notifStyle));

        // Both durations default to 5000 ms; each slider gets the nearest index and each label the
        // value in seconds.
        long expandedPopupDurationMs = timePrefs.getLong("key_expanded_popup_duration", 5000L);
        expandedPopupSlider.setValueSilently(CookUtils.nearestDurationIndex(expandedPopupDurationMs));
        setExpandedPopupDurationText(expandedPopupDurationMs);

        long disappearDurationMs = timePrefs.getLong("key_auto_notch_disappear_duration", 5000L);
        autoNotchDurationSlider.setValueSilently(ContextHelper.nearestDisappearIndex(disappearDurationMs));
        setAutoNotchDurationText(disappearDurationMs);

        // Defaults to 0, which checks the first radio and shows the first badge.
        int rightIcon = timePrefs.getInt("key_small_notch_right_icon", 0);
        for (int index = 0; index < radioButtons.length; index++) {
            radioButtons[index].setChecked(index == rightIcon);
        }
        for (int index = 0; index < badgeViews.length; index++) {
            badgeViews[index].setVisibility(index == rightIcon ? View.VISIBLE : View.GONE);
        }

        // Defaults to true, the same default toggleSilentAppsNotification reads.
        silentNotifSwitch.setImageResource(readBoolean(timePrefs, "key_expand_silent_apps_notification", true)
                ? R.drawable.switch_on_new : R.drawable.switch_off_new);
    }

    public final void saveContentDisappear(boolean never, boolean afterTap, boolean autoAfterDisappear) {
        ensureMainThread();
        if (!isActivityAlive()) {
            return;
        }
        lastError = null;
        try {
            // The three flags go into one editor, so they change together; apply updates the
            // in-memory values at once, which is why refreshUi right after sees them.
            timePrefs.edit()
                    .putBoolean("key_never_notch_content_disappear", never)
                    .putBoolean("key_auto_notch_content_after_reading_disappear", afterTap)
                    .putBoolean("key_auto_notch_content_disappear", autoAfterDisappear)
                    .apply();
        } catch (RuntimeException exception) {
            lastError = exception;
        }
        refreshUi();
    }

    public final void setNotifStyle(String style) {
        if (!isActivityAlive()) {
            return;
        }
        if ("notif_1".equals(style)) {
            Activity current = activity;
            // notif_1 is saved at once only when checkAllowed passes and the recent-install check
            // is false. Otherwise the write goes to a membership check carrying the style in a
            // RunnableTask, and this method returns without saving.
            if (SettingsHelper.checkAllowed(current, -1) && !SiriSettings.isRecentlyInstalled(current)) {
                smartPrefs.edit().putString("notif_style", style).apply();
                refreshUi();
                return;
            }
            MembershipGuard.verifyMembership(activity, "feature.live_alert", new RunnableTask(this, 8, style));
            return;
        }

        // Any other style is saved with no checks.
        smartPrefs.edit().putString("notif_style", style).apply();
        refreshUi();
    }

    public final void setAutoNotchDurationText(long durationMs) {
        if (autoNotchDurationText == null || activity == null) {
            return;
        }
        String language = activity.getResources().getConfiguration().getLocales().get(0).getLanguage();
        boolean zh = language.startsWith("zh");
        // Negative values show as 0 and the rest are cut to whole seconds: 7500 ms shows 7 s, or 7
        // 秒 when the first locale's language starts with zh.
        autoNotchDurationText.setText((Math.max(0L, durationMs) / 1000L) + (zh ? " 秒" : " s"));
    }

    /**
     * Same formatting as setAutoNotchDurationText, applied to the expanded popup label.
     */
    public final void setExpandedPopupDurationText(long durationMs) {
        if (expandedPopupDurationText == null || activity == null) {
            return;
        }
        String language = activity.getResources().getConfiguration().getLocales().get(0).getLanguage();
        boolean zh = language.startsWith("zh");
        expandedPopupDurationText.setText((Math.max(0L, durationMs) / 1000L) + (zh ? " 秒" : " s"));
    }

    public final void toggleSilentAppsNotification() {
        ensureMainThread();
        if (!isActivityAlive()) {
            return;
        }
        lastError = null;
        // Flips the stored value and reads true when the key is missing, so the first toggle on
        // fresh preferences turns it off.
        boolean enabled = !readBoolean(timePrefs, "key_expand_silent_apps_notification", true);
        // The new value reaches AppPrefs.downloadNotchCache and the preference before the service
        // restart, so a restart failure leaves the setting saved and only sets lastError.
        AppPrefs.downloadNotchCache = enabled;
        StringFormatter.putBoolean(timePrefs, "key_expand_silent_apps_notification", enabled);
        try {
            restartFloatingService();
        } catch (RuntimeException exception) {
            lastError = exception;
        }
        refreshUi();
    }

    public final void restartFloatingService() {
        // Needs a live activity; toggleSilentAppsNotification checks isActivityAlive before
        // calling it.
        ComponentName service = new ComponentName(activity, FloatingNotifService.class);
        PackageManager packageManager = activity.getPackageManager();
        RuntimeException failure = null;
        try {
            // Disabling and then re-enabling the service component with DONT_KILL_APP restarts it
            // without stopping the app process.
            packageManager.setComponentEnabledSetting(service,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            packageManager.setComponentEnabledSetting(service,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } catch (RuntimeException exception) {
            // If either call throws, enabling is retried so the service is not left disabled; a
            // second failure is attached as suppressed and the first exception is rethrown.
            failure = exception;
            try {
                packageManager.setComponentEnabledSetting(service,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            } catch (RuntimeException restoreFailure) {
                if (restoreFailure != failure) {
                    exception.addSuppressed(restoreFailure);
                }
            }
            throw exception;
        }
    }

    public final void toggleNotifEnabled() {
        boolean originalValue = readBoolean(smartPrefs, "isNotifEnabled", false);
        // The non-short-circuit & runs both service checks every time.
        boolean accessibilityReady = AppSupport.isNotifServiceEnabled(activity)
                & AppSupport.isAccessibilityEnabled(activity);
        // The logged target is what the branches below store: true when a service is off,
        // otherwise the negated value.
        Log.i("CookNotifToggle", "notification island toggle " + originalValue + " -> " + (!accessibilityReady || !originalValue));
        // With both services on, the flag flips. Otherwise it is set true and the authorization
        // page opens, and a failure to open throws after the flag has already been written.
        if (accessibilityReady) {
            smartPrefs.edit().putBoolean("isNotifEnabled", !readBoolean(smartPrefs, "isNotifEnabled", false))
                    .apply();
        } else {
            StringFormatter.putBoolean(smartPrefs, "isNotifEnabled", true);
            if (!PageManager.openPage(activity, "permission.required_authorizations")) {
                throw new IllegalStateException("Required authorization page could not open");
            }
        }
        boolean updatedValue = readBoolean(smartPrefs, "isNotifEnabled", false);
        // dispatchPage runs only on an actual change: false to true fires it, while true staying
        // true with a service off does not.
        if (originalValue != updatedValue) {
            NotchFocusController.dispatchPage(6, updatedValue);
        }
    }
}
