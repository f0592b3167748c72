/*
 * Binds the charging reminder settings screen: three on/off switches, a notch width bar and a
 * collapse duration bar each with minus and plus buttons, and a demo trigger, all stored in the
 * "time_pref_key" preferences. The constructor needs a non-null activity and root and must run on
 * the main thread. It resolves every view or throws, reads a NotchInfo profile for the display,
 * attaches the listeners and calls refreshState to load the stored values. Each change path first
 * checks isFeatureEnabled and, when that fails, only re-syncs the controls from preferences. close
 * detaches every listener, cancels any demo task and drops the activity and profile.
 */
package app.notch;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telrevia.cook.R;

public final class ChargingReminderView implements AutoCloseable {
   /**
    * Not final because close sets it to null, which also makes isFeatureEnabled return false.
    */
   public Activity activity;
   public final SharedPreferences prefs;
   public final ImageView popupSwitch;
   public final ImageView batterySwitch;
   public final ImageView disconnectSwitch;
   public final SeekBar notchMarginSeekBar;
   public final SeekBar collapseSeekBar;
   public final View notchPreviewLayout;
   public final View notchMinusButton;
   public final View notchPlusButton;
   public final View collapseMinusButton;
   public final View collapsePlusButton;
   public final TextView durationText;
   public final View playDemoLayout;
   public final View marginDemoLayout;
   public final View dummyLayout;
   /**
    * Registered on marginDemoLayout's view tree observer in the constructor and removed in close.
    */
   public final LayoutListener2 layoutListener = new LayoutListener2(this, 0);
   /**
    * Decides the fold-specific width key and default width; null after close, which falls back to
    * the non-fold key and width.
    */
   public NotchInfo screenProfile;
   /**
    * Cancelled and cleared in close.
    */
   public CancelableDeadline demoTask;
   public boolean closed;
   public boolean active = true;

   public ChargingReminderView(Activity activity, View root) {
      if (activity != null && root != null) {
         if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Charging reminder UI must be used on the main thread");
         } else {
            this.activity = activity;
            // Mode 0 is Context.MODE_PRIVATE.
            this.prefs = this.activity.getSharedPreferences("time_pref_key", 0);
            this.popupSwitch = (ImageView)findViewOrThrow(root, R.id.imgSwitchChargingPopup);
            this.batterySwitch = (ImageView)findViewOrThrow(root, R.id.imgBatteryLowSwitch);
            this.disconnectSwitch = (ImageView)findViewOrThrow(root, R.id.imgSwitchChargingDisconnect);
            this.notchMarginSeekBar = (SeekBar)findViewOrThrow(root, R.id.bigChargingNotchMarginSeekbar);
            this.notchMinusButton = findViewOrThrow(root, R.id.btnBigChargingNotchHorMarginMinus);
            this.notchPlusButton = findViewOrThrow(root, R.id.btnBigChargingNotchHorMarginPlus);
            this.notchPreviewLayout = findViewOrThrow(root, R.id.bigChargingNotchMarginPreviewLayout);
            this.collapseSeekBar = (SeekBar)findViewOrThrow(root, R.id.chargingCollapseDurationSeekbar);
            this.collapseMinusButton = findViewOrThrow(root, R.id.btnChargingCollapseDurationMinus);
            this.collapsePlusButton = findViewOrThrow(root, R.id.btnChargingCollapseDurationPlus);
            this.durationText = (TextView)findViewOrThrow(root, R.id.txtChargingPopupDuration);
            this.playDemoLayout = findViewOrThrow(root, R.id.bigChargingNotchPlayDemoLayout);
            this.marginDemoLayout = findViewOrThrow(root, R.id.bigChargingNotchHoriMarginDemoLayout);
            this.dummyLayout = findViewOrThrow(root, R.id.chargingdummylay);
            this.marginDemoLayout.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
            SharedPreferences smartPrefs = this.activity.getSharedPreferences("mySmartPreference", 0);
            Activity host = this.activity;
            // "window" is the Context.WINDOW_SERVICE name, so this returns the WindowManager
            // passed to NotchInfo.fromDisplay.
            WindowManager windowManager = (WindowManager)host.getSystemService("window");
            boolean foldable = smartPrefs.getBoolean("ConfigurationFoldable", false);
            this.screenProfile = NotchInfo.fromDisplay(host, windowManager, foldable);
            this.popupSwitch.setOnClickListener(new SettingsClickListener(this, 0));
            this.batterySwitch.setOnClickListener(new SettingsClickListener(this, 1));
            this.disconnectSwitch.setOnClickListener(new SettingsClickListener(this, 2));
            // Both bars store progress in 0..100; the collapse bar encodes a duration step of
            // 1..10 inside that range.
            this.notchMarginSeekBar.setMax(100);
            this.collapseSeekBar.setMax(100);
            this.notchMarginSeekBar.setOnSeekBarChangeListener(new CollapseDurationListener(this, true));
            this.collapseSeekBar.setOnSeekBarChangeListener(new CollapseDurationListener(this, false));
            this.notchMinusButton.setOnClickListener(new SettingsClickListener(this, 3));
            this.notchPlusButton.setOnClickListener(new SettingsClickListener(this, 4));
            this.collapseMinusButton.setOnClickListener(new SettingsClickListener(this, 5));
            this.collapsePlusButton.setOnClickListener(new SettingsClickListener(this, 6));
            this.playDemoLayout.setOnClickListener(new SettingsClickListener(this, 7));
            // Runs last, so the stored values are loaded into controls that already have their
            // listeners.
            this.refreshState();
         }
      } else {
         throw new IllegalArgumentException("activity and root are required");
      }
   }

   /**
    * Fails fast with IllegalStateException, with the view id added to the message, when the layout
    * lacks a required view.
    */
   public static View findViewOrThrow(View root, int id) {
      View view = root.findViewById(id);
      if (view != null) {
         return view;
      } else {
         throw new IllegalStateException(StringFormatter.prefixNumber(id, "Missing charging reminder view: "));
      }
   }

   /**
    * Reads the key with a default of true, writes the inverted value and swaps the icon to match.
    * When the feature is disabled it writes nothing and only re-syncs the icons from preferences.
    */
   public final void toggleSwitch(String key, ImageView view) {
      if (!this.isFeatureEnabled()) {
         this.refreshState();
      } else {
         SharedPreferences prefs = this.prefs;
         boolean enabled = prefs.getBoolean(key, true);
         // XOR with true negates the flag.
         enabled = enabled ^ true;
         StringFormatter.putBoolean(prefs, key, enabled);
         int resource;
         if (enabled) {
            resource = R.drawable.switch_on_new;
         } else {
            resource = R.drawable.switch_off_new;
         }

         view.setImageResource(resource);
      }
   }

   /**
    * The notch width moves by 2 progress per delta, clamped to 0..100; for example progress 41
    * with delta 1 becomes 43. The collapse bar converts progress to a step, moves the step by
    * delta within 1..10, and converts it back to progress.
    */
   public final void adjustSeekValue(int delta, boolean notchWidth) {
      if (!this.isFeatureEnabled()) {
         this.refreshState();
      } else {
         SeekBar seekBar;
         if (notchWidth) {
            seekBar = this.notchMarginSeekBar;
         } else {
            seekBar = this.collapseSeekBar;
         }

         int progress = seekBar.getProgress();
         int value;
         if (notchWidth) {
            value = Math.max(0, Math.min(100, delta * 2 + progress));
         } else {
            // Collapse duration moves in steps of 1..10 mapped onto the 0..100 progress range
            progress = Math.max(1, Math.min(10, (Math.max(0, Math.min(100, progress)) * 9 + 50) / 100 + 1));
            // Example: progress 11 is step (99+50)/100+1 = 2, and delta 1 gives step 3, saved as
            // (3-1)*100/9 = 22, which converts back to step 3. Step 10 maps to 100 and step 1 maps
            // to 0.
            value = Math.max(1, Math.min(10, progress + delta));
            value = (value - 1) * 100 / 9;
         }

         String prefKey;
         if (notchWidth) {
            prefKey = this.widthPrefKey();
         } else {
            prefKey = "key_charging_collapse_duration";
         }

         // Saved before setProgress, and updateControls then reads the updated bar to refresh
         // alpha and text.
         this.prefs.edit().putInt(prefKey, value).apply();
         seekBar.setProgress(value);
         this.updateControls(notchWidth);
      }
   }

   /**
    * Dims the minus button to half alpha at progress 0 and the plus button at 100. For collapse
    * this means steps 1 and 10. The collapse path shows the step number, and the width path
    * resizes the preview to the profile's notch width only when that width is positive.
    */
   public final void updateControls(boolean notchWidth) {
      int progress;
      SeekBar seekBar;
      if (notchWidth) {
         seekBar = this.notchMarginSeekBar;
      } else {
         seekBar = this.collapseSeekBar;
      }

      progress = seekBar.getProgress();
      View button;
      if (notchWidth) {
         button = this.notchMinusButton;
      } else {
         button = this.collapseMinusButton;
      }

      float alpha;
      if (progress <= 0) {
         alpha = 0.5F;
      } else {
         alpha = 1.0F;
      }

      button.setAlpha(alpha);
      if (notchWidth) {
         button = this.notchPlusButton;
      } else {
         button = this.collapsePlusButton;
      }

      if (progress >= 100) {
         alpha = 0.5F;
      } else {
         alpha = 1.0F;
      }

      button.setAlpha(alpha);
      if (!notchWidth) {
         progress = Math.max(0, Math.min(100, progress));
         // Same mapping as adjustSeekValue; for example progress 100 gives (900+50)/100+1 = 10.
         progress = Math.max(1, Math.min(10, (progress * 9 + 50) / 100 + 1));
         this.durationText.setText(String.valueOf(progress));
      } else {
         NotchInfo profile = this.screenProfile;
         if (profile != null && this.activity != null) {
            int width = profile.getNotchWidth(this.activity, true);
            if (width > 0) {
               ViewGroup.LayoutParams layoutParams = this.notchPreviewLayout.getLayoutParams();
               layoutParams.width = width;
               this.notchPreviewLayout.setLayoutParams(layoutParams);
            }
         }
      }

   }

   /**
    * Builds the key from "key_", then "fold_" only when the profile is both folded and wide, then
    * "big_charging_notch_width", so folded-wide screens keep their own stored width.
    */
   public final String widthPrefKey() {
      StringBuilder builder = new StringBuilder("key_");
      NotchInfo profile = this.screenProfile;
      return ResourceUtils.appendTwoStrings(builder, profile != null && profile.isFolded && profile.isWide ? "fold_" : "", "big_charging_notch_width");
   }

   /**
    * All three switches default to on. Both bars are enabled only while the feature is enabled.
    * The width defaults to 43 on folded-wide screens and 41 otherwise, and the collapse progress
    * defaults to 11, which is step 2.
    */
   public final void refreshState() {
      boolean connectPopup = this.prefs.getBoolean("key_charging_connect_popup", true);
      int offResource = R.drawable.switch_off_new;
      int resource;
      if (connectPopup) {
         resource = R.drawable.switch_on_new;
      } else {
         resource = R.drawable.switch_off_new;
      }

      this.popupSwitch.setImageResource(resource);
      // The variable is reset to the off icon before the battery check, which only sets it when
      // the preference is on.
      resource = offResource;
      if (this.prefs.getBoolean("key_low_battery_enable", true)) {
         resource = R.drawable.switch_on_new;
      }

      this.batterySwitch.setImageResource(resource);
      if (this.prefs.getBoolean("key_charging_disconnect_popup", true)) {
         resource = R.drawable.switch_on_new;
      } else {
         resource = R.drawable.switch_off_new;
      }

      this.disconnectSwitch.setImageResource(resource);
      boolean enabled = this.isFeatureEnabled();
      SeekBar marginSeekBar = this.notchMarginSeekBar;
      marginSeekBar.setEnabled(enabled);
      SeekBar durationSeekBar = this.collapseSeekBar;
      durationSeekBar.setEnabled(enabled);
      SharedPreferences prefs = this.prefs;
      String widthKey = this.widthPrefKey();
      NotchInfo profile = this.screenProfile;
      int defaultWidth;
      if (profile != null && profile.isFolded && profile.isWide) {
         defaultWidth = 43;
      } else {
         defaultWidth = 41;
      }

      marginSeekBar.setProgress(prefs.getInt(widthKey, defaultWidth));
      durationSeekBar.setProgress(prefs.getInt("key_charging_collapse_duration", 11));
      this.updateControls(true);
      this.updateControls(false);
   }

   /**
    * False once the view is closed or the activity is gone; otherwise it depends on the
    * "feature.charging" capability check.
    */
   public final boolean isFeatureEnabled() {
      Activity activity = this.activity;
      boolean enabled;
      if (activity != null && !this.closed && CookUtils.isCapabilityActive(activity, "feature.charging")) {
         enabled = true;
      } else {
         enabled = false;
      }

      return enabled;
   }

   /**
    * Repeated calls do nothing because of the closed flag. The demo task is cleared before it is
    * cancelled, and a RuntimeException from cancel is logged so the rest of teardown still runs.
    */
   @Override
   public final void close() {
      if (!this.closed) {
         this.active = false;

         try {
            CancelableDeadline task = this.demoTask;
            this.demoTask = null;
            if (task != null) {
               task.cancel();
            }
         } catch (RuntimeException e) {
            Log.e("CookChargingReminders", "Could not retire the charging reminder demo", e);
         }

         this.closed = true;
         this.popupSwitch.setOnClickListener((View.OnClickListener)null);
         this.batterySwitch.setOnClickListener((View.OnClickListener)null);
         this.disconnectSwitch.setOnClickListener((View.OnClickListener)null);
         this.notchMarginSeekBar.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener)null);
         this.collapseSeekBar.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener)null);
         this.notchMinusButton.setOnClickListener((View.OnClickListener)null);
         this.notchPlusButton.setOnClickListener((View.OnClickListener)null);
         this.collapseMinusButton.setOnClickListener((View.OnClickListener)null);
         this.collapsePlusButton.setOnClickListener((View.OnClickListener)null);
         this.playDemoLayout.setOnClickListener((View.OnClickListener)null);
         // A ViewTreeObserver that is no longer alive throws IllegalStateException when a listener
         // is removed from it, hence the check.
         if (this.marginDemoLayout.getViewTreeObserver().isAlive()) {
            this.marginDemoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
         }

         this.screenProfile = null;
         this.activity = null;
      }
   }
}
