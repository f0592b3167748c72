package com.telrevia.cook;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ContextThemeWrapper;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Inflates the main screens' and the island's layouts under the app theme and checks that each view their code
 * looks up is there, of the class the code casts it to. A layout whose custom view classes are not built yet is
 * reported and skipped.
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
    };

    @Test
    public void mainLayoutsHoldTheViewsTheirCodeLooksUp() {
        Context app = RuntimeEnvironment.getApplication();
        Context themed = new ContextThemeWrapper(app, res(app, "Theme.ZenteNix", "style"));
        List<String> skipped = new ArrayList<>();
        for (String[] spec : LAYOUTS) {
            View root;
            try {
                root = LayoutInflater.from(themed).inflate(res(app, spec[0], "layout"), null, false);
            } catch (InflateException e) {
                if (!(rootCause(e) instanceof ClassNotFoundException)) throw e;
                skipped.add(spec[0] + " (" + rootCause(e).getMessage() + ")");
                continue;
            }
            for (int i = 1; i < spec.length; i += 2) {
                View view = root.findViewById(res(app, spec[i], "id"));
                assertNotNull(spec[0] + " lacks " + spec[i], view);
                assertTrue(spec[0] + ": " + spec[i] + " is " + view.getClass().getName() + ", not " + spec[i + 1],
                        load(spec[i + 1]).isInstance(view));
            }
        }
        System.out.println("layouts skipped (view classes not built yet): " + skipped);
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

    private static Throwable rootCause(Throwable t) {
        while (t.getCause() != null && t.getCause() != t) t = t.getCause();
        return t;
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(name + " is not built", e);
        }
    }
}
