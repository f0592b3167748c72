package com.telrevia.cook;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Inflates the main screens' and the island's layouts under the app theme and checks that each view their code
 * looks up is there, of the class the code casts it to.
 */
@RunWith(RobolectricTestRunner.class)
public class MainLayoutsTest {
    private static final String CV = "com.zentenix.notchscreenview.customviews.";
    private static final String FRL = "com.zentenix.notchscreenview.utils.FlexibleRelativeLayout";
    private static final String LIQUID = "com.zentenix.notchscreenview.customliquid.LiquidSliderView";
    private static final String MOTION = "androidx.constraintlayout.motion.widget.MotionLayout";

    /** Layout name, then pairs of view id and the class its code casts it to. */
    private static final String[][] LAYOUTS = {
            {"item_notification_multi_big", "rootLayout", "android.view.View",
                    "linMultiNotifClicker", "android.view.View", "relMultiNotifExpandLine", "android.view.View",
                    "colseMultiReplylayout", "android.view.View", "multiBtn1", "android.widget.TextView",
                    "multiBtn4", "android.widget.TextView", "etMultiNotifReply", "android.widget.EditText",
                    "imgMultiNotifArrow", "android.widget.ImageView", "imgMultiNotifBlock", "android.widget.ImageView",
                    "lottieMultiNotifBlock", "com.airbnb.lottie.LottieAnimationView",
                    "imgIconMultiNotifUserProfile", "android.widget.ImageView",
                    "imgMultiNotifBigPicture", "android.widget.ImageView"},
            {"layout_notch_big_multi_notification", "layoutNotif", "android.widget.RelativeLayout",
                    "notifSizeLayout", CV + "CustomRadiusCardView",
                    "viewPagerNotification", "androidx.viewpager2.widget.ViewPager2",
                    "dotsIndicator", "ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator",
                    "imgPreviousMultiNotif", "android.widget.ImageView",
                    "imgNextMultiNotif", "android.widget.ImageView", "multiNotifPrevParent", "android.view.View",
                    "multiNotifNextParent", "android.view.View", "multiNotifArrowLayout", "android.view.View",
                    "viewNotifExtra", "android.view.View", "sensitiveNotifBgLayout", "android.view.View"},
            {"layout_notch_big_single_notification", "layoutSingleNotif", "android.widget.RelativeLayout",
                    "notifSingleSizeLayout", CV + "CustomRadiusCardView",
                    "visibleSingleNotifLayout", "android.widget.RelativeLayout",
                    "relSingleNotifExpandLine", "android.widget.RelativeLayout",
                    "linSingleNotifClicker", "android.view.View", "singleNotifBtn1", "android.widget.TextView",
                    "singleNotifBtn4", "android.widget.TextView", "colseSingleReplylayout", "android.widget.ImageView",
                    "imgClearSingleNotif", "android.widget.ImageView",
                    "imgSingleNotifArrow", "android.widget.ImageView",
                    "imgSingleNotifButtonSendReply", "android.widget.ImageView",
                    "imgSingleNotifBlock", "android.widget.ImageView", "etSingleNotifReply", "android.widget.EditText"},
            {"layout_notch_big_weather", "layoutWeather", "android.widget.RelativeLayout",
                    "weatherMotionLayout", MOTION,
                    "hoursWeatherFullView", "com.zentenix.notchscreenview.weatherpkgs.customView.FullMargeView",
                    "weatherLastUpdate", "android.widget.TextView",
                    "cookWeatherForecastStatus", "android.widget.TextView",
                    "cookWeatherErrorTitle", "android.widget.TextView",
                    "cookWeatherErrorMessage", "android.widget.TextView",
                    "weatherProgressBar", "android.widget.ProgressBar",
                    "bigWeatherLottie", "com.airbnb.lottie.LottieAnimationView", "slot24", "android.view.View",
                    "txtTime24", "android.widget.TextView", "txtTemperature24", "android.widget.TextView",
                    "imgWeather24", "android.widget.ImageView"},
            {"layout_notch_big_facelock", "faceLottieWrapper", "android.widget.LinearLayout",
                    "lottieFaceUnlock", "com.airbnb.lottie.LottieAnimationView",
                    "faceIcon", "android.widget.ImageView"},
            {"layout_notch_big_alarm", "alarm_title", "android.widget.TextView",
                    "time_text", "android.widget.TextView", "am_pm_text", "android.widget.TextView"},
            {"layout_notch_big_map", "customeMapFrameLayout", "android.widget.FrameLayout"},
            {"layout_notch_big_screen_recording", "frameScreenRecordingRemote", "android.widget.FrameLayout"},
            {"layout_notch_big_voice_recording", "frameVoiceRecordRemote", "android.widget.FrameLayout"},
            {"activity_main", "main", "android.view.View", "snapScrollView", CV + "SnapHorizontalScrollView",
                    "dotIndicator", CV + "ProgressDotIndicator", "imgSwitchMain", "android.widget.ImageView",
                    "blurTarget", "android.view.ViewGroup", "cookRootNavSlider", "cook.navigation.CookJellySliderView",
                    "cookRootNavHome", "android.widget.ImageView", "tv_call", "android.widget.TextView",
                    "cookRootMyIdentityVersion", "android.widget.TextView", "layoutTreatUs", "android.view.View"},
            {"layout_cook_home_support_page", "txt_Treat_Heading", "android.widget.TextView",
                    "cookRewardHomeButtonText", "android.widget.TextView", "cardTreat", "android.view.View"},
            {"activity_permission", "main", "android.view.View", "imgacces", "android.widget.ImageView",
                    "imgnotify", "android.widget.ImageView", "imgcalllayout", "android.widget.ImageView",
                    "imgbatterypermi", "android.widget.ImageView", "backButton", "android.view.View"},
            {"layout_accessibility", "txtDesc", "android.widget.TextView", "txtPositive", "android.widget.TextView",
                    "txtNegative", "android.view.View", "txtHintAcceb", "android.view.View"},
            {"activity_dynamic_info", "viewHTUpager", "androidx.viewpager2.widget.ViewPager2",
                    "dots_indicator", "com.tbuonomo.viewpagerdotsindicator.DotsIndicator",
                    "textOnboarding", "android.widget.TextView", "skip", "android.view.View"},
            // Payment, membership and account screens sit behind the official-build and membership gates: their
            // layouts are checked here by inflation, not by hosting them.
            {"dialog_online_membership", "cookOnlineDialogTitle", "android.widget.TextView",
                    "cookOnlinePromotionCountdown", "android.widget.TextView",
                    "cookOnlineMonthRow", "android.view.View", "cookOnlineMonthOffer", "android.widget.TextView",
                    "cookOnlineMonthPrice", "android.widget.TextView",
                    "cookOnlineMonthOriginal", "android.widget.TextView", "cookOnlineYearRow", "android.view.View",
                    "cookOnlineYearOffer", "android.widget.TextView",
                    "cookOnlineYearPrice", "android.widget.TextView",
                    "cookOnlineYearOriginal", "android.widget.TextView", "cookOnlineLifetimeRow", "android.view.View",
                    "cookOnlineLifetimeOffer", "android.widget.TextView",
                    "cookOnlineLifetimePrice", "android.widget.TextView",
                    "cookOnlineLifetimeOriginal", "android.widget.TextView",
                    "cookPurchaseReminderHint", "android.widget.TextView",
                    "cookPurchaseReminderOptOut", "android.view.View",
                    "cookOnlineXiaomiWidgetHints", "android.view.View",
                    "cookOnlineXiaomiWidgetActionHint", "android.widget.TextView",
                    "cookOnlineXiaomiWidgetNamesHint", "android.widget.TextView",
                    "cookOnlineXiaomiWidgetDateHint", "android.widget.TextView",
                    "cookOnlineNonXiaomiSyncHint", "android.view.View"},
            {"dialog_cook_hourly_activation", "cookHourlyActivationInput", "android.widget.EditText",
                    "cookHourlyActivationCancel", "android.view.View",
                    "cookHourlyActivationSubmit", "android.view.View"},
            {"activity_main", "linearDiscountContainer", "android.view.ViewGroup"},
            {"layout_cook_member_offer_bar", "cookPromotionLine1", "android.widget.TextView",
                    "cookPromotionLine2", "android.widget.TextView",
                    "txtHoursCountdownDigit1", "android.widget.TextView",
                    "txtHoursCountdownDigit2", "android.widget.TextView",
                    "txtMinutesCountdownDigit1", "android.widget.TextView",
                    "txtMinutesCountdownDigit2", "android.widget.TextView",
                    "txtSecondsCountdownDigit1", "android.widget.TextView",
                    "txtSecondsCountdownDigit2", "android.widget.TextView",
                    "cookPromotionUnit1", "android.widget.TextView", "cookPromotionUnit2", "android.widget.TextView",
                    "cookPromotionUnit3", "android.widget.TextView"},
            {"activity_cook_account", "cookAccountBack", "android.view.View",
                    "cookAccountTitle", "android.widget.TextView", "cookAccountStatus", "android.widget.TextView",
                    "cookAccountStatusIcon", "android.widget.ImageView",
                    "cookAccountProfileCard", "android.view.View",
                    "cookAccountMembershipTitle", "android.widget.TextView",
                    "cookAccountMembershipVersion", "android.widget.TextView",
                    "cookAccountMembershipCrown", "android.widget.ImageView",
                    "cookAccountMembershipCard", "android.view.View", "cookAccountIcon0", "android.widget.ImageView",
                    "cookAccountAction0", "android.widget.TextView", "cookAccountRow0", "android.view.View",
                    "cookAccountIcon1", "android.widget.ImageView", "cookAccountAction1", "android.widget.TextView",
                    "cookAccountRow1", "android.view.View", "cookAccountIcon2", "android.widget.ImageView",
                    "cookAccountAction2", "android.widget.TextView", "cookAccountRow2", "android.view.View",
                    "cookAccountIcon3", "android.widget.ImageView", "cookAccountAction3", "android.widget.TextView",
                    "cookAccountRow3", "android.view.View", "cookAccountIcon4", "android.widget.ImageView",
                    "cookAccountAction4", "android.widget.TextView", "cookAccountRow4", "android.view.View",
                    "cookAccountReminderRow", "android.view.View",
                    "cookAccountReminderState", "android.widget.TextView"},
            {"dialog_account_form", "accountDialogTitle", "android.widget.TextView",
                    "accountDialogFields", "android.widget.LinearLayout",
                    "accountDialogConfirm", "android.widget.TextView", "accountDialogCancel", "android.view.View"},
            {"dialog_account_options", "accountDialogTitle", "android.widget.TextView",
                    "accountDialogMessage", "android.widget.TextView",
                    "accountDialogOption0", "android.widget.TextView", "accountDialogOption1", "android.view.View",
                    "accountDialogOption2", "android.view.View", "accountDialogCancel", "android.view.View"},
            {"activity_cook_support", "backButton", "android.view.View", "btnCoffeeTreat", "android.view.View",
                    "cookSupportTitleCoffee", "android.widget.TextView", "txtCoffeePrice", "android.widget.TextView",
                    "btnBurgerTreat", "android.view.View", "cookSupportTitleBurger", "android.widget.TextView",
                    "txtBurgerPrice", "android.widget.TextView", "btnPizzaTreat", "android.view.View",
                    "cookSupportTitlePizza", "android.widget.TextView", "txtPizzaPrice", "android.widget.TextView",
                    "btnDessertTreat", "android.view.View", "cookSupportTitleDessert", "android.widget.TextView",
                    "txtDessertPrice", "android.widget.TextView", "btnSpecialMealTreat", "android.view.View",
                    "cookSupportTitleSpecialMeal", "android.widget.TextView",
                    "txtSpecialMealPrice", "android.widget.TextView", "btnTeamDinner", "android.view.View",
                    "cookSupportTitleTeamDinner", "android.widget.TextView",
                    "txtTeamDinnerPrice", "android.widget.TextView", "btnCelebrationTreat", "android.view.View",
                    "cookSupportTitleCelebration", "android.widget.TextView",
                    "txtCelebrationPrice", "android.widget.TextView"},
            {"activity_feedback", "tv_rate", "android.view.View", "ll_rating", "android.view.View",
                    "tv_feed", "android.view.ViewGroup", "cookFeedbackDeviceInfo", "android.widget.TextView",
                    "cookFeedbackModuleGrid", "android.widget.GridLayout",
                    "cookFeedbackStepsInput", "android.widget.EditText", "note_edt", "android.widget.EditText",
                    "submitFeedbackButton", "android.view.View"},
            {"dialog_thanks_feedback", "dismissPop", "android.view.View", "buttonContinuePop", "android.view.View"},
            {"layout_floating_small_real", "layoutRealCollapsed", FRL, "backParentRealSmall", CV + "RoundedClipLayout",
                    "collapsed_real_iv", "android.widget.ImageView", "smallViewScroller", CV + "DynamicNotchScroller",
                    "relSmallNotifLayout", FRL, "cardLeftSmallIconParentMusic", "androidx.cardview.widget.CardView",
                    "lottieSmallMusic", "com.airbnb.lottie.LottieAnimationView"},
            {"layout_floating_small_empty", "layoutEmptyCollapsed", FRL, "backParentEmptySmall", CV + "RoundedClipLayout",
                    "collapsed_empty_iv", "android.widget.ImageView", "viewGradientBorder", CV + "GradientBorderAnimation"},
            {"layout_floating_small_rounded", "layoutRoundedCollapsed", FRL, "back2SmallRoundNotif", "android.view.View"},
            {"layout_floating_big", "containerBig", "android.widget.RelativeLayout"},
            {"layout_notch_big_music", "layoutMusic", FRL, "musicMotionLayout", MOTION,
                    "seekSongProgress", "android.widget.SeekBar", "imgLeftBigIconMusic", "android.widget.ImageView"},
            {"layout_notch_big_bluetooth", "layoutBluetooth", FRL, "bluetoothMotionLayout", MOTION,
                    "bigbettaryProgessbar", "com.mikhaellopez.circularprogressbar.CircularProgressBar"},
            {"layout_notch_big_facelock", "visibleFaceUnlockLayout", "android.widget.RelativeLayout",
                    "faceUnlockMotionLayout", MOTION, "faceLottieWrapper", "android.widget.LinearLayout"},
            {"screen_dynamic_display", "settingNotifLayout", CV + "CustomRadiusCardView", "seekWidth", LIQUID,
                    "imgSwitchIslandOutline", "android.widget.ImageView"},
            {"activity_notification", "seekExpandedPopupDuration", LIQUID, "radio_dpOrNumber", "android.widget.RadioButton",
                    "imgSwitchNotification", "android.widget.ImageView", "txtExpandedPopupDuration", "android.widget.TextView"},
            {"activity_weather", "imgSwitchWeather", "com.zentenix.notchscreenview.weatherpkgs.customView.SwitchView",
                    "temperature", "android.widget.TextView"},
            {"activity_cook_siri_ai", "cookSiriAiSpeedSlider", LIQUID, "cookSiriAiSwitch", "android.widget.ImageView",
                    "cookSiriAiPaletteRainbowTick", "android.widget.ImageView"},
            {"activity_other_notch_settings", "seekAutoHideDuration", LIQUID, "imgSwitchAllow2Notch", "android.widget.ImageView"},
            {"activity_live_alerts", "imgSilentSwitch", "android.widget.ImageView",
                    "imgVibrateSwitch", "android.widget.ImageView", "imgRingSwitch", "android.widget.ImageView",
                    "imgAlarmSwitch", "android.widget.ImageView", "imgTimerSwitch", "android.widget.ImageView",
                    "imgStopwatchSwitch", "android.widget.ImageView", "imgSwitchHotspot", "android.widget.ImageView",
                    "imgSwitchDownload", "android.widget.ImageView", "imgVoiceRecorder", "android.widget.ImageView",
                    "imgScreenRecorderSwitch", "android.widget.ImageView",
                    "imgScreenRecorderCountDownSwitch", "android.widget.ImageView",
                    "imgTorchLightSwitch", "android.widget.ImageView",
                    "imgSwitchNavigation", "android.widget.ImageView", "imgSwitchFaceId", "android.widget.ImageView",
                    "imgSwitchPadLockIcon", "android.widget.ImageView",
                    "imgSwitchDotIndicate", "android.widget.ImageView",
                    "imgSwitchMicIndicatorDecor", "android.widget.ImageView",
                    "imgSwitchCameraIndicatorDecor", "android.widget.ImageView",
                    "imgSwitchIndicatorInLockscreen", "android.widget.ImageView",
                    "imgSwitchIndicatorHideAssistant", "android.widget.ImageView",
                    "layoutFaceUnlockSettings", "android.view.View",
                    "layoutScreenRecordingSettings", "android.view.View",
                    "cookHonorScreenRecordingCompatibilityNote", "android.view.View",
                    "face_layoutStyle1", "android.view.View", "face_layoutStyle2", "android.view.View",
                    "check_faceStyle1", "android.widget.ImageView", "check_faceStyle2", "android.widget.ImageView",
                    "bigVolumeAlertNotchPlayDemoLayout", "android.view.View",
                    "bigVolumeAlertNotchMarginSeekbar", "android.widget.SeekBar",
                    "btnBigVolumeAlertNotchHorMarginMinus", "android.view.View",
                    "btnBigVolumeAlertNotchHorMarginPlus", "android.view.View",
                    "bigVolumeAlertNotchMarginPreviewLayout", "android.view.View"},
            {"activity_small_charging_notch_anim", "main", "android.view.View",
                    "backButton", "com.zentenix.notchscreenview.customthemeviews.MyThemeCardView",
                    "notchSwitch", "android.widget.ImageView", "notchAnimation", CV + "CustomNotchChargingView",
                    "notchAnimationOption", "androidx.recyclerview.widget.RecyclerView",
                    "imgSwitchChargingPopup", "android.widget.ImageView",
                    "imgBatteryLowSwitch", "android.widget.ImageView",
                    "imgSwitchChargingDisconnect", "android.widget.ImageView",
                    "bigChargingNotchMarginSeekbar", "android.widget.SeekBar",
                    "btnBigChargingNotchHorMarginMinus", "android.view.View",
                    "btnBigChargingNotchHorMarginPlus", "android.view.View",
                    "bigChargingNotchMarginPreviewLayout", "android.view.View",
                    "chargingCollapseDurationSeekbar", "android.widget.SeekBar",
                    "btnChargingCollapseDurationMinus", "android.view.View",
                    "btnChargingCollapseDurationPlus", "android.view.View",
                    "txtChargingPopupDuration", "android.widget.TextView",
                    "bigChargingNotchPlayDemoLayout", "android.view.View",
                    "bigChargingNotchHoriMarginDemoLayout", "android.view.View",
                    "chargingdummylay", "android.view.View"},
            {"screen_dynamic_call", "imgSwitchCallMain", "android.widget.ImageView",
                    "imgSwitchOtherCallMain", "android.widget.ImageView",
                    "imgSwitchCallEndLayout", "android.widget.ImageView",
                    "imgSwitchOngoingCallNotch", "android.widget.ImageView",
                    "imgSwitchIncomingCallLockScreen", "android.widget.ImageView",
                    "imgSwitchIncomingCallDuringGame", "android.widget.ImageView",
                    "imgSwitchOngoingCallDuringGame", "android.widget.ImageView",
                    "layoutManageCallEnd", "android.view.View", "seekbarOngoingCallWidth", LIQUID},
    };

    @Test
    public void mainLayoutsHoldTheViewsTheirCodeLooksUp() {
        Context app = RuntimeEnvironment.getApplication();
        Context themed = new ContextThemeWrapper(app, res(app, "Theme.ZenteNix", "style"));
        for (String[] spec : LAYOUTS) {
            View root = LayoutInflater.from(themed).inflate(res(app, spec[0], "layout"), null, false);
            for (int i = 1; i < spec.length; i += 2) {
                View view = root.findViewById(res(app, spec[i], "id"));
                assertNotNull(spec[0] + " lacks " + spec[i], view);
                assertTrue(spec[0] + ": " + spec[i] + " is " + view.getClass().getName() + ", not " + spec[i + 1],
                        load(spec[i + 1]).isInstance(view));
            }
        }
    }

    @Test
    public void everyLayoutOfTheAppInflatesUnderTheAppTheme() {
        Context app = RuntimeEnvironment.getApplication();
        Context themed = new ContextThemeWrapper(app, res(app, "Theme.ZenteNix", "style"));
        for (File file : new File("src/main/res/layout").listFiles()) {
            String name = file.getName().replace(".xml", "");
            try {
                LayoutInflater.from(themed).inflate(res(app, name, "layout"), new FrameLayout(themed), false);
            } catch (RuntimeException e) {
                throw new AssertionError(name + " does not inflate", e);
            }
        }
    }

    /** The island pages' views sit where their code walks them: parents whose params it casts, holders it measures. */
    @Test
    public void islandPagesNestTheirViewsAsTheirCodeWalksThem() {
        Context app = RuntimeEnvironment.getApplication();
        Context themed = new ContextThemeWrapper(app, res(app, "Theme.ZenteNix", "style"));
        String[][] nesting = {
                // layout, view, the ancestor it must sit in ("^" = its direct parent must be that class)
                {"layout_notch_big_facelock", "faceLottieWrapper", "^android.widget.RelativeLayout"},
                {"layout_notch_big_screen_recording", "frameScreenRecordingRemote", "^android.widget.RelativeLayout"},
                {"layout_notch_big_voice_recording", "frameVoiceRecordRemote", "^android.widget.RelativeLayout"},
                {"layout_notch_big_single_notification", "linSingleNotifClicker", "notifSingleSizeLayout"},
                {"layout_notch_big_single_notification", "relSingleNotifExpandLine", "notifSingleSizeLayout"},
                {"layout_notch_big_multi_notification", "viewPagerNotification", "notifSizeLayout"},
                {"layout_notch_big_multi_notification", "dotsIndicator", "notifSizeLayout"},
                {"item_notification_multi_big", "relMultiNotifExpandLine", "rootLayout"},
                {"item_notification_multi_big", "linMultiNotifClicker", "rootLayout"},
        };
        for (String[] spec : nesting) {
            View root = LayoutInflater.from(themed).inflate(res(app, spec[0], "layout"), null, false);
            View view = root.findViewById(res(app, spec[1], "id"));
            assertNotNull(spec[0] + " lacks " + spec[1], view);
            if (spec[2].startsWith("^")) {
                assertTrue(spec[1] + "'s parent is not a " + spec[2].substring(1),
                        load(spec[2].substring(1)).isInstance(view.getParent()));
                continue;
            }
            View holder = root.findViewById(res(app, spec[2], "id"));
            View v = view;
            while (v != null && v != holder) v = v.getParent() instanceof View ? (View) v.getParent() : null;
            assertNotNull(spec[1] + " is not inside " + spec[2], v);
        }
        // The multi item is a ViewPager2 page, which must fill the pager.
        View page = LayoutInflater.from(themed).inflate(res(app, "item_notification_multi_big", "layout"),
                new android.widget.FrameLayout(themed), false);
        assertTrue(page.getLayoutParams().width == -1 && page.getLayoutParams().height == -1);
    }

    private static int res(Context context, String name, String type) {
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        assertTrue("no " + type + " " + name, id != 0);
        return id;
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(name + " is not built", e);
        }
    }
}
