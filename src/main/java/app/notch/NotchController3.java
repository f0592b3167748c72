/*
 * Drives a notch settings screen. The constructor reads two SharedPreferences files and binds
 * switches, corner-radius and text-size controls, and several preview controllers to views under
 * displayRoot; it then registers a preference listener and posts one deferred update. refreshAll
 * re-reads the switch state and pushes it to every helper along with fresh geometry and previews,
 * but only while the controller is still open and the activity can be shown. close unhooks every
 * click and preference listener, closes each helper and nulls the fields, after which refreshAll's
 * guards make it return without doing anything.
 */
package app.notch;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.UserManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentenix.notchscreenview.customliquid.LiquidSliderView;
import com.zentenix.notchscreenview.customviews.CustomRadiusCardView;
import com.telrevia.cook.R;

import java.util.Objects;
import androidx.appcompat.app.AlertDialog;

public final class NotchController3 implements AutoCloseable {
   public Activity activity;
   public SharedPreferences timePrefs;
   public SharedPreferences smartPrefs;
   public View displayRoot;
   public SwitchState settings;
   public NotchSwitchController renderer;
   public final ImageView outlineToggle;
   public View resetButton;
   public View demoButton;
   public ImageView gameModeToggle;
   public CookSettingsController overlayHelper;
   public AlertDialog popupDialog;
   public CookDisplayRequest notchSession;
   public ChannelHolder notificationPreview;
   public ChannelHolder expandedPreview;
   public NotifBorderColorController cornerController;
   public NotchPreviewController miniController;
   public CornerRadiusController demoController;
   /**
    * The same listener instance is registered in the constructor and unregistered in close, and
    * unregistering needs this exact object.
    */
   public final PreferenceChangeListener prefsListener = new PreferenceChangeListener(this, 6);
   /**
    * Posted to displayRoot once construction finishes and removed from it in close, so a
    * still-queued update cannot run after teardown.
    */
   public final BorderToggleTask deferredUpdate = new BorderToggleTask(this, 0);

   public NotchController3(Activity activity, View displayRoot) {
      // Both arguments are required; if either is null, IllegalArgumentException is thrown before
      // any field is set.
      if (activity != null && displayRoot != null) {
         this.activity = activity;
         this.displayRoot = displayRoot;
         this.timePrefs = activity.getSharedPreferences("time_pref_key", 0);
         this.smartPrefs = activity.getSharedPreferences("mySmartPreference", 0);
         // Settings are read before the renderer is built because the renderer receives them as
         // its initial state. smartPrefs must already be set, since two of the six flags come from
         // it.
         this.settings = this.readSettings();
         ActionRef onAction = new ActionRef(this, 10);
         this.renderer = new NotchSwitchController(displayRoot, this.settings, onAction);
         this.outlineToggle = (ImageView)displayRoot.findViewById(R.id.imgSwitchIslandOutline);
         // The outline icon is set from preferences before its click listener is attached.
         this.refreshOutlineToggle();
         this.outlineToggle.setOnClickListener(new ClickActionListener(this, 3));

         // Mode 1 channel for the expanded island's corner radius. primary is the slider,
         // secondary the minus button, resourceCache the plus button, and auxiliary the preview
         // card.
         ChannelHolder expanded = new ChannelHolder(1);
         expanded.activity = activity;
         expanded.rootView = displayRoot;
         expanded.primary = (LiquidSliderView)displayRoot.findViewById(R.id.seekCornerRadiusBigNotch);
         expanded.secondary = displayRoot.findViewById(R.id.btnRadiusMinusBigNotch);
         expanded.resourceCache = displayRoot.findViewById(R.id.btnRadiusPlusBigNotch);
         // The preview card is the settingNotifLayout view, the same view the notification channel
         // below uses as its rootView.
         CustomRadiusCardView previewCard = (CustomRadiusCardView)(expanded.auxiliary =
            (CustomRadiusCardView)displayRoot.findViewById(R.id.settingNotifLayout));
         // Any missing control aborts construction with IllegalStateException before listeners are
         // attached.
         if (expanded.primary == null || expanded.secondary == null || expanded.resourceCache == null
               || previewCard == null) {
            throw new IllegalStateException("Missing original expanded corner controls or preview");
         }
         expanded.store = activity.getSharedPreferences("time_pref_key", 0);
         expanded.prefs = activity.getSharedPreferences("mySmartPreference", 0);
         ((LiquidSliderView)expanded.primary).setValueRange(new ValueRange(0.0F, 100.0F));
         // refresh runs after the 0 to 100 range is set and before the listeners are attached, so
         // the initial load is not reported to them.
         expanded.refresh();
         ((LiquidSliderView)expanded.primary).setOnValueChangeListener(new CornerRadiusListener(expanded));
         ((LiquidSliderView)expanded.primary).setOnValueCommitListener(new CornerRadiusListener(expanded));
         ((View)expanded.secondary).setOnClickListener(new RadiusStepClickListener(expanded, 0));
         ((View)expanded.resourceCache).setOnClickListener(new RadiusStepClickListener(expanded, 1));
         ((LiquidSliderView)expanded.primary).setEnabled(CallLabels.canShowActivity(expanded.activity));
         ((View)expanded.secondary).setEnabled(CallLabels.canShowActivity(expanded.activity));
         ((View)expanded.resourceCache).setEnabled(CallLabels.canShowActivity(expanded.activity));
         this.expandedPreview = expanded;

         // Mode 0 channel for notification text sizes. primary holds the eight preview labels and
         // secondary holds the three TextSizeSlider controls.
         ChannelHolder notification = new ChannelHolder(0);
         notification.activity = activity;
         notification.store = activity.getSharedPreferences("time_pref_key", 0);
         notification.prefs = activity.getSharedPreferences("mySmartPreference", 0);
         if ((notification.rootView = displayRoot.findViewById(R.id.settingNotifLayout)) == null) {
            throw new IllegalStateException("Missing original notification preview");
         }
         // Label slots: 0 title, 1 body text, 2 to 4 the action buttons, 5 app name, 6 arrival
         // time, 7 clear-all.
         TextView[] labels = new TextView[8];
         TextView titleText = labels[0] = ChannelHolder.findPreviewText(displayRoot, R.id.setting_titleNotif);
         TextView subText = labels[1] = ChannelHolder.findPreviewText(displayRoot, R.id.setting_txtNotif);
         TextView buttonText1 = labels[2] = ChannelHolder.findPreviewText(displayRoot, R.id.setting_txtActionButton1);
         TextView buttonText2 = labels[3] = ChannelHolder.findPreviewText(displayRoot, R.id.setting_txtActionButton2);
         TextView buttonText3 = labels[4] = ChannelHolder.findPreviewText(displayRoot, R.id.setting_txtActionButton3);
         labels[5] = ChannelHolder.findPreviewText(displayRoot, R.id.setting_txtAppNameNotif);
         labels[6] = ChannelHolder.findPreviewText(displayRoot, R.id.setting_txtTimeNotifArrived);
         labels[7] = ChannelHolder.findPreviewText(displayRoot, R.id.setting_txtClearAll);
         notification.primary = labels;
         TextView[] titleViews = {titleText};
         ChannelMapper titleCallback = new ChannelMapper(notification, 0);
         // Each TextSizeSlider gets its seek bar id, its minus and plus button ids, the preference
         // key it stores under, a ChannelMapper with mode 0, 1 or 2 for its group, and the labels
         // it resizes.
         TextSizeSlider titleControl = new TextSizeSlider(notification, displayRoot, R.id.settingSeekTitle,
               R.id.btnMinusNotifTitle, R.id.btnPlusNotifTitle, "notification_text_title_size", titleCallback,
               titleViews);
         TextView[] subViews = {subText};
         ChannelMapper subCallback = new ChannelMapper(notification, 1);
         TextSizeSlider subControl = new TextSizeSlider(notification, displayRoot, R.id.settingSeekSubtext,
               R.id.btnMinusNotifText, R.id.btnPlusNotifText, "notification_text_sub_text_size", subCallback,
               subViews);
         TextSizeSlider[] sizeControls = new TextSizeSlider[3];
         sizeControls[0] = titleControl;
         // A single slider resizes all three action-button labels together.
         TextView[] buttonViews = {buttonText1, buttonText2, buttonText3};
         ChannelMapper buttonCallback = new ChannelMapper(notification, 2);
         sizeControls[1] = subControl;
         sizeControls[2] = new TextSizeSlider(notification, displayRoot, R.id.settingSeekBtnText,
               R.id.btnMinusNotifBtn, R.id.btnPlusNotifBtn, "notification_text_button_text_size", buttonCallback,
               buttonViews);
         notification.secondary = sizeControls;
         // refresh is called only after both arrays are assigned.
         notification.refresh();
         this.notificationPreview = notification;

         this.cornerController = new NotifBorderColorController(activity, displayRoot);
         this.miniController = new NotchPreviewController(activity, displayRoot);
         this.demoController = new CornerRadiusController(activity, displayRoot);
         // requireNonNull throws NullPointerException if the layout lacks one of these views.
         this.gameModeToggle = Objects.requireNonNull(
            (ImageView)displayRoot.findViewById(R.id.imgWitchNotchHideGameMode)
         );
         // ClickActionListener modes: 0 game-mode toggle, 1 reset, 2 demo button, 3 outline
         // toggle.
         this.gameModeToggle.setOnClickListener(new ClickActionListener(this, 0));
         this.resetButton = (View)Objects.requireNonNull(displayRoot.findViewById(R.id.btnResetNotch));
         this.resetButton.setOnClickListener(new ClickActionListener(this, 1));
         this.demoButton = (View)Objects.requireNonNull(displayRoot.findViewById(R.id.expandSmallNotchDemoLayout));
         this.demoButton.setOnClickListener(new ClickActionListener(this, 2));
         // Only timePrefs is observed, so changes written to smartPrefs are not reported to this
         // listener.
         this.timePrefs.registerOnSharedPreferenceChangeListener(this.prefsListener);
         // post defers the first update until displayRoot's message queue reaches it, which is
         // after the constructor has returned.
         displayRoot.post(this.deferredUpdate);
      } else {
         throw new IllegalArgumentException("activity and displayRoot are required");
      }
   }

   /**
    * Returns six flags in the order SwitchState takes them. The defaults are true for the two
    * time_pref_key landscape and auto-expand flags and false for the rest, so with empty
    * preferences only those two show as on.
    */
   public SwitchState readSettings() {
      return new SwitchState(
         this.timePrefs.getBoolean("key_show_notch_in_landscape", true),
         this.timePrefs.getBoolean("key_auto_small_notch_expand", true),
         this.timePrefs.getBoolean("auto_extend_notch_with_notification", false),
         this.smartPrefs.getBoolean("isNotchBorderEnabled", false),
         this.smartPrefs.getBoolean("isBigNotchBorderEnabled", false),
         this.timePrefs.getBoolean("key_flashy_border_enabled", false)
      );
   }

   /**
    * Sets the game-mode switch from hide_small_notch_in_gameMode and migrates the stored keys
    * along the way. If the default-off marker is unset, both hide keys are written false and both
    * markers are set, so the switch shows on. Otherwise the value is read, and if the sync marker
    * is still missing, that value is copied once into hide_small_big_notif_in_gameMode. A true
    * value shows switch_off, because the island is then hidden in games.
    */
   public void refreshGameMode() {
      if (this.gameModeToggle != null) {
         Context context = this.activity;
         if (context != null) {
            if (context == null) {
               throw new IllegalArgumentException("context is required");
            }
            // Before the first unlock only device-protected storage is readable.
            UserManager userManager = context.getSystemService(UserManager.class);
            if (userManager == null || !userManager.isUserUnlocked()) {
               context = context.createDeviceProtectedStorageContext();
            }
            context.getSharedPreferences("mySmartPreference", 4);
            boolean hideOverlay = false;
            SharedPreferences prefs = context.getSharedPreferences("time_pref_key", 0);
            context.getSharedPreferences("cook_privacy_indicator_preferences", 0);
            if (!prefs.getBoolean("cook_dual_notch_getter_default_off_v1", false)) {
               prefs.edit().putBoolean("hide_small_notch_in_gameMode", false)
                     .putBoolean("hide_small_big_notif_in_gameMode", false)
                     .putBoolean("cook_dual_notch_getter_default_off_v1", true)
                     .putBoolean("cook_game_island_notif_sync_v2", true).apply();
            } else {
               hideOverlay = prefs.getBoolean("hide_small_notch_in_gameMode", false);
               if (!prefs.getBoolean("cook_game_island_notif_sync_v2", false)) {
                  prefs.edit().putBoolean("hide_small_big_notif_in_gameMode", hideOverlay)
                        .putBoolean("cook_game_island_notif_sync_v2", true).apply();
               }
            }
            // Icon and content description are set together so that the accessibility text matches
            // the switch state.
            this.gameModeToggle
               .setImageResource(hideOverlay ? R.drawable.switch_off_new : R.drawable.switch_on_new);
            this.gameModeToggle
               .setContentDescription(
                  hideOverlay ? "游戏中隐藏超级岛：已关闭" : "游戏中隐藏超级岛：已开启"
               );
         }
      }
   }

   /**
    * Returns without doing any work once close has nulled the renderer, settings or preferences,
    * or when CallLabels.canShowActivity rejects the activity.
    */
   public void refreshAll() {
      if (this.renderer != null && this.settings != null) {
         if (this.activity != null && this.timePrefs != null && this.smartPrefs != null) {
            if (CallLabels.canShowActivity(this.activity)) {
               this.settings = this.readSettings();
               this.renderer.applyState(this.settings);
               this.refreshOutlineToggle();
               this.refreshGameMode();
               // The overlay helper is created lazily, only after displayRoot is attached to a
               // window, and is then kept until close.
               if (this.displayRoot != null && this.displayRoot.isAttachedToWindow()) {
                  if (this.overlayHelper == null) {
                     this.overlayHelper = new CookSettingsController(this.activity, this.displayRoot);
                  }

                  View target = (View)this.overlayHelper.target;
                  if (target != null) {
                     CookUtils.updateExpandedStyleViews(target);
                  }
               }

               // Each helper is null-checked because close nulls them. The refresh order is
               // geometry, demo controls, expanded preview, notification preview, then border
               // previews.
               if (this.miniController != null) {
                  this.miniController.refreshGeometry();
               }

               if (this.demoController != null) {
                  this.demoController.refreshControls();
               }

               if (this.expandedPreview != null) {
                  this.expandedPreview.refresh();
               }

               if (this.notificationPreview != null) {
                  this.notificationPreview.refresh();
               }

               if (this.cornerController != null) {
                  this.cornerController.refreshPreviews();
               }
            }
         }
      }
   }

   /**
    * An absent cook_island_outline_enabled key counts as true and shows switch_on.
    */
   public void refreshOutlineToggle() {
      if (this.outlineToggle != null) {
         this.outlineToggle.setImageResource(this.smartPrefs.getBoolean("cook_island_outline_enabled", true)
               ? R.drawable.switch_on_new : R.drawable.switch_off_new);
      }
   }

   /**
    * Order matters wherever a field is still in use. Listeners are removed and callbacks cancelled
    * before displayRoot and timePrefs are nulled, and the registry entry is removed while activity
    * is still set as its key. outlineToggle is final, so only its listener is cleared.
    */
   @Override
   public void close() {
      if (this.outlineToggle != null) {
         this.outlineToggle.setOnClickListener(null);
      }

      if (this.resetButton != null) {
         this.resetButton.setOnClickListener(null);
      }

      this.resetButton = null;
      if (this.demoButton != null) {
         this.demoButton.setOnClickListener(null);
      }

      this.demoButton = null;
      if (this.popupDialog != null) {
         this.popupDialog.dismiss();
      }

      this.popupDialog = null;
      if (this.gameModeToggle != null) {
         this.gameModeToggle.setOnClickListener(null);
      }

      this.gameModeToggle = null;
      // Removes and closes the CookDisplayRequest that the registry holds for this activity,
      // separately from this controller's own notchSession.
      CookDisplayRequest registered = (CookDisplayRequest)WeakRegistry2.entries.remove(this.activity);
      if (registered != null) {
         registered.close();
      }

      if (this.notchSession != null) {
         this.notchSession.close();
      }

      this.notchSession = null;
      if (this.timePrefs != null) {
         this.timePrefs.unregisterOnSharedPreferenceChangeListener(this.prefsListener);
      }

      if (this.displayRoot != null) {
         this.displayRoot.removeCallbacks(this.deferredUpdate);
      }

      if (this.overlayHelper != null) {
         this.overlayHelper.close();
      }

      this.overlayHelper = null;
      if (this.demoController != null) {
         this.demoController.close();
      }

      this.demoController = null;
      if (this.miniController != null) {
         this.miniController.close();
      }

      this.miniController = null;
      if (this.cornerController != null) {
         this.cornerController.close();
      }

      this.cornerController = null;
      if (this.notificationPreview != null) {
         this.notificationPreview.close();
      }

      this.notificationPreview = null;
      if (this.expandedPreview != null) {
         this.expandedPreview.close();
      }

      this.expandedPreview = null;
      this.displayRoot = null;
      if (this.renderer != null) {
         this.renderer.close();
      }

      this.renderer = null;
      this.settings = null;
      this.activity = null;
      this.timePrefs = null;
      this.smartPrefs = null;
   }
}
