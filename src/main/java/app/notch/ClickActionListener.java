/*
 * Handles taps on the notch screen's settings controls and picks one of four actions from the kind
 * set at construction, working through the shared NotchController3 host. Kind 0 flips the
 * game-mode hide flags. Kind 1 closes open display sessions and rewrites the island's size, style
 * and notification preferences to defaults. Kind 2 previews the auto-expand of a dummy
 * notification inside the running accessibility service. Any other kind flips the island outline
 * flag. Each action first checks that the host activity can show UI, and after changing
 * preferences it asks the host to refresh the controls it touched.
 */
package app.notch;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.UserManager;
import android.view.View;
import android.widget.Toast;

import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.telrevia.cook.R;

import java.util.ArrayList;

public final class ClickActionListener implements View.OnClickListener {
    /**
     * Values 0 to 2 select specific actions; every other value falls through to the outline
     * toggle.
     */
    public final int kind;
    public final NotchController3 host;

    public ClickActionListener(NotchController3 settingsActivityHelper, int kind) {
        this.kind = kind;
        this.host = settingsActivityHelper;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Stays null unless kind 2 finds a running service instance.
        NativeWindowOwner nativeWindowsHelper = null;
        switch (this.kind) {
            case 0:
                NotchController3 settingsActivityHelper = this.host;
                // Without a usable activity the flags are left alone and only the game-mode view
                // is refreshed.
                if (settingsActivityHelper.activity != null && CallLabels.canShowActivity(settingsActivityHelper.activity)) {
                    boolean wasHidden = false;
                    Context storageContext = settingsActivityHelper.activity;
                    if (storageContext == null) {
                        throw new IllegalArgumentException("context is required");
                    }
                    // Before the user unlocks, only device-protected storage is readable
                    UserManager userManager = storageContext.getSystemService(UserManager.class);
                    if (userManager == null || !userManager.isUserUnlocked()) {
                        storageContext = storageContext.createDeviceProtectedStorageContext();
                    }
                    storageContext.getSharedPreferences("mySmartPreference", 4);
                    SharedPreferences sharedPreferences = storageContext.getSharedPreferences("time_pref_key", 0);
                    storageContext.getSharedPreferences("cook_privacy_indicator_preferences", 0);
                    // First run: the dual-notch flag is unset, so both hide flags are written
                    // false and wasHidden stays false. Later runs copy the small-notch value into the
                    // notif flag once, guarded by the sync_v2 flag.
                    if (!sharedPreferences.getBoolean("cook_dual_notch_getter_default_off_v1", false)) {
                        sharedPreferences.edit().putBoolean("hide_small_notch_in_gameMode", false).putBoolean("hide_small_big_notif_in_gameMode", false).putBoolean("cook_dual_notch_getter_default_off_v1", true).putBoolean("cook_game_island_notif_sync_v2", true).apply();
                    } else {
                        // Read before the sync step, and later used as the old value that the
                        // toggle inverts.
                        boolean storedHidden = sharedPreferences.getBoolean("hide_small_notch_in_gameMode", false);
                        if (!sharedPreferences.getBoolean("cook_game_island_notif_sync_v2", false)) {
                            sharedPreferences.edit().putBoolean("hide_small_big_notif_in_gameMode", storedHidden).putBoolean("cook_game_island_notif_sync_v2", true).apply();
                        }
                        wasHidden = storedHidden;
                    }
                    // Both hide flags take the inverse of the stored small-notch flag, so they
                    // stay equal after any tap, and both migration markers are set so neither
                    // branch above runs its writes again; e.g. stored true gives false for both.
                    // The write goes through the host's timePrefs.
                    boolean hide = !wasHidden;
                    settingsActivityHelper.timePrefs.edit().putBoolean("hide_small_notch_in_gameMode", hide).putBoolean("hide_small_big_notif_in_gameMode", hide).putBoolean("cook_dual_notch_getter_default_off_v1", true).putBoolean("cook_game_island_notif_sync_v2", true).apply();
                    settingsActivityHelper.refreshGameMode();
                    // The message is chosen from the old value wasHidden.
                    Toast.makeText(settingsActivityHelper.activity, wasHidden ? "已恢复在游戏中显示" : "将按现有游戏识别列表隐藏超级岛", Toast.LENGTH_SHORT).show();
                    return;
                }
                settingsActivityHelper.refreshGameMode();
                return;
            case 1:
                NotchController3 settingsActivityHelper2 = this.host;
                // Kind 1 does nothing at all without a usable activity.
                if (settingsActivityHelper2.activity != null && CallLabels.canShowActivity(settingsActivityHelper2.activity)) {
                    // Both the session the host holds and any session registered for this activity
                    // in WeakRegistry2 are closed before anything else, even when the display info
                    // below turns out to be unavailable.
                    CookDisplayRequest heldSession = settingsActivityHelper2.notchSession;
                    if (heldSession != null) {
                        heldSession.close();
                    }
                    settingsActivityHelper2.notchSession = null;
                    CookDisplayRequest registeredSession = (CookDisplayRequest) WeakRegistry2.entries.remove(settingsActivityHelper2.activity);
                    if (registeredSession != null) {
                        registeredSession.close();
                    }
                    Activity activity = settingsActivityHelper2.activity;
                    if (activity == null) {
                        throw new IllegalArgumentException("context is required");
                    }
                    UserManager userManager2 = activity.getSystemService(UserManager.class);
                    Context storageContext;
                    if (userManager2 != null && userManager2.isUserUnlocked()) {
                        storageContext = activity;
                    } else {
                        storageContext = activity.createDeviceProtectedStorageContext();
                    }
                    SharedPreferences sharedPreferences2 = storageContext.getSharedPreferences("mySmartPreference", 4);
                    SharedPreferences sharedPreferences3 = storageContext.getSharedPreferences("time_pref_key", 0);
                    storageContext.getSharedPreferences("cook_privacy_indicator_preferences", 0);
                    // The third argument is true when ConfigFoldingStatus is stored true or
                    // supportsNotchSensor reports true.
                    NotchInfo displayInfo = NotchInfo.fromDisplay(activity, activity.getWindowManager(), sharedPreferences2.getBoolean("ConfigFoldingStatus", false) || NotchSettings.supportsNotchSensor(activity));
                    // Null display info ends the reset with a toast, leaving every preference
                    // unchanged.
                    if (displayInfo == null) {
                        Toast.makeText(settingsActivityHelper2.activity, "显示参数暂不可用，请稍后重试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The default width comes from the display width. The height is 34
                    // density-independent pixels in pixels, e.g. 34 * 2.75 = 93.5, rounded to 94.
                    int defaultNotchWidth = NotchSettings.defaultNotchWidth(displayInfo.width);
                    int notchHeight = Math.round(activity.getResources().getDisplayMetrics().density * 34.0f);
                    IntTriple barDimensions = CompatHelper.computeSizesForWidth(displayInfo.height);
                    boolean isTablet = displayInfo.isWide;
                    boolean isFoldEntity = displayInfo.isFolded;
                    // The 1.45 scale applies only when the display is both folded and wide; every
                    // other case keeps 1.
                    float scale = (isFoldEntity && isTablet) ? 1.45f : 1.0f;
                    float scaledFirst = barDimensions.first * scale;
                    // Maps the scaled height between the first and third bar sizes onto 10..40,
                    // then scales it. E.g. scale 1, first 60, third 120, height 90: 0.5 * 30 + 10 =
                    // 25.
                    float corner = (((int) (notchHeight * scale) - scaledFirst) / (barDimensions.third * scale - scaledFirst) * 30.0f + 5.0f + 5.0f) * scale;
                    // With the triple island active, the plain default width is saved
                    // synchronously with commit() before the combined width is computed from it
                    // and the stored centre width.
                    boolean triple = CookUtils.isTripleIslandActive(sharedPreferences3);
                    if (triple) {
                        sharedPreferences3.edit().putInt("cook_triple_single_width_v1", defaultNotchWidth).commit();
                    }
                    int notchWidth = triple ? ContextHelper.computeTripleWidth(defaultNotchWidth, CookUtils.getTripleCenterWidth(sharedPreferences3)) : defaultNotchWidth;
                    int yCoordinate = 15;
                    // Style 2 lifts the island by the 2sdp dimension plus 8 pixels, e.g. a 5 px
                    // dimension gives -13; any other style uses 15. The same value is stored as
                    // both y_coordinate and cook_vertical_progress.
                    if (sharedPreferences2.getInt("keyNotchStyle", 1) == 2) {
                        yCoordinate = -(activity.getResources().getDimensionPixelSize(R.dimen._2sdp) + 8);
                    }
                    // Writes the size, position, corner, font, border and colour defaults in one
                    // apply(); notchRadius becomes 100 and the outline flag is turned on.
                    sharedPreferences2.edit().putInt("notchWidth", notchWidth).putInt("notchHeight", notchHeight).putInt("x_coordinate", 0).putInt("y_coordinate", yCoordinate).putInt("cook_vertical_progress", yCoordinate).putInt("notchRadius", 100).putFloat("notchCorner", corner).putString("key_font_style", "System").putInt("fontPosition", 0).putBoolean("isNotchBorderEnabled", false).putBoolean("isBigNotchBorderEnabled", false).putBoolean("cook_island_outline_enabled", true).putString("notchBorderColorKey", "#FFFF00FF").putString("notchExpandedBorderColorKey", "#FFFF00FF").putString("flashyBorderColorKey", "#FFFFFF00").putString("musicWaveColorKey", "#36C8F5").apply();
                    float widthFloat = defaultNotchWidth;
                    // Passes 1.2 and 1.5 times the default width around the width itself, e.g.
                    // width 300 gives arguments 360, 300 and 450; the int casts drop any fraction.
                    int computePercentage = CompatHelper.computePercentage((int) (1.2f * widthFloat), defaultNotchWidth, (int) (widthFloat * 1.5f));
                    SharedPreferences.Editor edit = sharedPreferences3.edit();
                    // Resets the text sizes, border animation and landscape flags, removes the
                    // stored corner radii and image height, and clears both game-mode hide flags
                    // while marking both migrations done. Auto small-notch expand is on only when
                    // the triple island is off.
                    edit.putInt("notification_text_title_size", 100).putInt("notification_text_sub_text_size", 100).putInt("notification_text_button_text_size", 100).remove("cook_big_notch_corner_radius_v2").remove("big_notch_corner_radius_progress").putBoolean("key_auto_color_app_wise", false).remove("cook_restore_key_auto_color_app_wise").putString("border_animation_single_color", "#00000000;#FFFFFF00").putString("border_animation_multi_color", "#4285F4;#EA4335;#FBBC04;#34A853;#4285F4").putInt("border_animation_speed", 4).putInt("border_animation_width", 10).putInt("key_notch_width_extra", computePercentage).remove("key_notif_img_height").putBoolean("hide_small_notch_in_gameMode", false).putBoolean("hide_small_big_notif_in_gameMode", false).putBoolean("cook_dual_notch_getter_default_off_v1", true).putBoolean("cook_game_island_notif_sync_v2", true).putBoolean("key_show_notch_in_landscape", true).putBoolean("key_show_fixed_notch_in_landscape", true).putBoolean("key_auto_small_notch_expand", !CookUtils.isTripleIslandActive(sharedPreferences3)).putBoolean("auto_extend_notch_with_notification", false);
                    // Only one of the two width-extra keys is written; the other keeps its stored
                    // value.
                    if (isFoldEntity && isTablet) {
                        edit.putInt("key_fold_status_big_view_width_extra", 33);
                    } else {
                        edit.putInt("key_big_view_width_extra", 100);
                    }
                    edit.apply();
                    // The registry values are copied into a new list, so changes made to the map
                    // while controllers lay out again do not disturb this loop.
                    CountDisplayController.checkMainThread();
                    ArrayList list = new ArrayList<>(CountDisplayController.geometryWriters.values());
                    int size = list.size();
                    for (int i4 = 0; i4 < size; i4++) {
                        CountDisplayController controller = (CountDisplayController) list.get(i4);
                        // Only controllers bound to the service that AppHolder currently returns
                        // are reset; the rest are left alone.
                        if (controller.service == AppHolder.getService()) {
                            // Clears the sizing state and the flag set, stores that the width is
                            // no longer explicit, then requests a layout so the controller
                            // measures again from the new preferences.
                            controller.paused = true;
                            controller.fresh = true;
                            controller.explicitWidth = false;
                            controller.hasSnapshot = false;
                            controller.viewTransform = null;
                            controller.pendingTag = null;
                            FlagSet notifier = controller.flagSet;
                            notifier.name = null;
                            notifier.flags = 0;
                            StringFormatter.putBooleanPreference((SharedPreferences) controller.settings.secondary, "cook_count_display_width_explicit", false);
                            controller.rootLayout.requestLayout();
                        }
                    }
                    // Orientation handling and all host controls are refreshed only after every
                    // preference and controller has been reset.
                    NotchOrientation.onSettingsChanged(activity, true);
                    settingsActivityHelper2.refreshAll();
                    return;
                }
                return;
            case 2:
                NotchController3 settingsActivityHelper3 = this.host;
                if (settingsActivityHelper3.activity != null && CallLabels.canShowActivity(settingsActivityHelper3.activity)) {
                    Activity activity2 = settingsActivityHelper3.activity;
                    MyAccesibilityService service = MyAccesibilityService.instance;
                    // Kind 2 must run on the main thread; any other thread throws
                    // IllegalStateException.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        throw new IllegalStateException("Auto-expand preview requires Main");
                    }
                    if (activity2 != null && CallLabels.canShowActivity(activity2)) {
                        // The preview needs a running service instance that has native windows;
                        // without one the tap does nothing.
                        MyAccesibilityService activeInstance = MyAccesibilityService.activeInstance();
                        if (activeInstance != null) {
                            nativeWindowsHelper = activeInstance.nativeWindows;
                        }
                        if (nativeWindowsHelper != null) {
                            if (Looper.myLooper() != Looper.getMainLooper()) {
                                throw new IllegalStateException("Auto-expand preview requires Main");
                            }
                            // The windows must be unreleased and attached, and the feature
                            // controller must serve the current service.
                            if (!nativeWindowsHelper.released && nativeWindowsHelper.featureController != null && nativeWindowsHelper.featureController.isActiveService(nativeWindowsHelper.service) && nativeWindowsHelper.areWindowsAttached()) {
                                NativeScene nativeControllerHelper = nativeWindowsHelper.featureController;
                                // The preview runs only when the scene is open and active and its
                                // lock gate reports that the notch cannot expand.
                                if (!nativeControllerHelper.closed && nativeControllerHelper.isActiveService(nativeControllerHelper.service) && !nativeControllerHelper.lockGate.canExpandNotch()) {
                                    try {
                                        FlexibleRelativeLayout flexibleRelativeLayout = (FlexibleRelativeLayout) nativeControllerHelper.state.smallSlot(NotchLayoutType.DUMMY_NOTIFICATION).view;
                                        if (flexibleRelativeLayout != null) {
                                            // The slot is laid out and shown only when it is not
                                            // already visible, so repeated taps do not run the
                                            // transition again.
                                            if (nativeControllerHelper.state.smallSlot(NotchLayoutType.DUMMY_NOTIFICATION).visibility != View.VISIBLE) {
                                                nativeControllerHelper.applyFlexibleLayout(flexibleRelativeLayout);
                                                nativeControllerHelper.state.setSmallVisibility(NotchLayoutType.DUMMY_NOTIFICATION, View.VISIBLE);
                                                // The show transition is skipped while the scene is
                                                // restricted or the lock gate reports the feature
                                                // active; the slot is marked visible either way.
                                                if (!nativeControllerHelper.restricted && !nativeControllerHelper.lockGate.isFeatureActive(false)) {
                                                    nativeControllerHelper.transition.showTarget(nativeControllerHelper.service, 3, flexibleRelativeLayout, false, null);
                                                }
                                            }
                                            // Requested on each tap that finds the view, whether
                                            // or not it was just shown.
                                            nativeControllerHelper.idleTimer.requestHideCheck();
                                        }
                                    } catch (Exception e) {
                                        nativeControllerHelper.logActionFailure(e);
                                    }
                                }
                            }
                        }
                    }
                }
                return;
            default:
                NotchController3 settingsActivityHelper4 = this.host;
                // The outline flag reads as true when unset, so the first tap turns it off. The
                // toggle control is refreshed even when the activity cannot show UI.
                if (CallLabels.canShowActivity(settingsActivityHelper4.activity)) {
                    settingsActivityHelper4.smartPrefs.edit().putBoolean("cook_island_outline_enabled", !settingsActivityHelper4.smartPrefs.getBoolean("cook_island_outline_enabled", true)).apply();
                }
                settingsActivityHelper4.refreshOutlineToggle();
                return;
        }
    }
}
