/*
 * Controls an optional mode that hides the quick and weather modules when nothing is going on. A
 * boolean preference turns the mode on. shouldHideIdle also requires that no assistant transition
 * is active, that the reveal window after a tap has passed and that no notification or music is
 * present. The window's end is a static elapsedRealtime deadline shared by every caller. install
 * binds the settings switch, whose clicks save the flag and then hide or show the modules at once.
 */
package cook.ios27;

import island.IdleModules;
import island.PermissionPolicy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.zentenix.notchscreenview.R;
import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.zentenix.notchscreenview.service.MyAccesibilityService;

import cook.siri.CookSiriAiController;

import java.util.List;

import app.notch.NotchSettings;
import app.notch.QuickSettingsController;

public final class IdleWeatherQuickPatch {
  private static final long REVEAL_WINDOW_MS = 7000L;
  /**
   * 0 means no window is open. The deadline is compared against elapsedRealtime, so wall-clock
   * changes do not affect it.
   */
  private static long revealUntil = 0L;

  /**
   * Active notifications or playing music count as content. With a null context only notifications
   * are checked, and any exception reads as no content.
   */
  public static boolean hasPersistentContent(Context ctx) {
    try {
      List<?> notifications =
          MyAccesibilityService.Companion.activeNotifications();
      if (notifications != null && !notifications.isEmpty()) return true;
      if (ctx != null) {
        Object service = ctx.getSystemService(Context.AUDIO_SERVICE);
        if (service instanceof AudioManager
            && ((AudioManager) service).isMusicActive()) return true;
      }
    } catch (Exception ignored) {}
    return false;
  }

  /**
   * A null context, a null preference store or any failure all read as disabled.
   */
  public static boolean isEnabled(Context ctx) {
    try {
      if (ctx == null) return false;
      SharedPreferences preferences = (SharedPreferences) new NotchSettings(ctx).primary;
      return preferences != null
          && preferences.getBoolean("cook_hide_idle_weather_quick", false);
    } catch (Exception ignored) {
      return false;
    }
  }

  public static void setEnabled(Context ctx, boolean enabled) {
    try {
      if (ctx == null) return;
      SharedPreferences preferences = (SharedPreferences) new NotchSettings(ctx).primary;
      if (preferences == null) return;
      SharedPreferences.Editor editor = preferences.edit();
      editor.putBoolean("cook_hide_idle_weather_quick", enabled);
      editor.apply();
    } catch (Exception ignored) {}
  }

  /**
   * Example: a tap at elapsedRealtime 1000 ms sets the deadline to 8000, so a check at 7999 keeps
   * the modules shown and a check after 8000 may hide them.
   */
  public static boolean shouldHideIdle(Context ctx) {
    return isEnabled(ctx)
        && !CookSiriAiController.isAssistantTransitionActive()
        && SystemClock.elapsedRealtime() > revealUntil
        && !hasPersistentContent(ctx);
  }

  public static void recordClickReveal(Context ctx) {
    // No window is opened while the mode is off or content is present, because shouldHideIdle
    // already returns false in both cases.
    if (!isEnabled(ctx) || hasPersistentContent(ctx)) return;
    revealUntil = SystemClock.elapsedRealtime() + REVEAL_WINDOW_MS;
    // Show the idle modules for a short while after a tap.
    showIdleModules(ctx);
  }

  public static boolean hideQuickIfIdle(Context ctx) {
    boolean idle = shouldHideIdle(ctx);
    if (idle) hideQuick();
    return idle;
  }

  public static boolean hideWeatherIfIdle(Context ctx) {
    boolean idle = shouldHideIdle(ctx);
    if (idle) hideWeather();
    return idle;
  }

  /**
   * The idle-hidden flag is always cleared, but the modules are shown again only while the island
   * is enabled and the accessibility service is running.
   */
  public static void showIdleModules(Context ctx) {
    try {
      if (ctx == null) return;
      IdleModules.INSTANCE.setIdleHidden(false);
      if (new NotchSettings(ctx).isIslandEnabled()
          && MyAccesibilityService.isRunning()) {
        PermissionPolicy.INSTANCE.showModules(ctx, false, false);
      }
    } catch (Exception ignored) {}
  }

  /**
   * Hides the island through both its visibility state and its view, then has the scroller apply
   * page change 1 with that view; errors are swallowed.
   */
  public static void hideQuick() {
    try {
      MyAccesibilityService.Companion.setIslandVisibility(View.GONE);
      View islandView = MyAccesibilityService.Companion.islandView();
      if (islandView != null)
        islandView.setVisibility(View.GONE);
      DynamicNotchScroller scroller = MyAccesibilityService.Companion.notchScroller();
      if (scroller != null)
        scroller.applyPageChange(1, (FlexibleRelativeLayout) MyAccesibilityService.Companion.islandView(), null, true);
    } catch (Exception ignored) {}
  }

  public static void hideWeather() {
    try {
      PermissionPolicy.INSTANCE.setVisibilityState(View.GONE);
      View weatherView = PermissionPolicy.INSTANCE.weatherView();
      if (weatherView != null)
        weatherView.setVisibility(View.GONE);
      DynamicNotchScroller scroller = MyAccesibilityService.Companion.notchScroller();
      if (scroller != null)
        scroller.applyPageChange(1, (FlexibleRelativeLayout) PermissionPolicy.INSTANCE.weatherView(), null, true);
    } catch (Exception ignored) {}
  }

  public static void toggleSwitch(ImageView toggle) {
    if (toggle == null) return;
    Context ctx = toggle.getContext();
    // The new value is the inverse of the stored one, and the icon is refreshed from storage after
    // the write.
    boolean enabled = !isEnabled(ctx);
    setEnabled(ctx, enabled);
    updateSwitch(toggle, ctx);
    // Apply the new state to the visible modules right away.
    if (enabled) {
      hideQuickIfIdle(ctx);
      hideWeatherIfIdle(ctx);
    } else {
      showIdleModules(ctx);
    }
  }

  public static void updateSwitch(ImageView toggle, Context ctx) {
    if (toggle != null) QuickSettingsController.setSwitchIcon(toggle, isEnabled(ctx));
  }

  public static void install(Activity activity) {
    try {
      if (activity == null) return;
      // Binds the switch only when the view exists and is an ImageView. The icon is synced first
      // so that it matches the stored flag.
      View v = activity.findViewById(R.id.imgSwitchHideIdleWeatherQuick);
      if (!(v instanceof ImageView)) return;
      ImageView toggle = (ImageView) v;
      updateSwitch(toggle, activity);
      toggle.setOnClickListener(new IdleWeatherQuickPatch$ToggleClick(toggle));
    } catch (Exception ignored) {}
  }
}
