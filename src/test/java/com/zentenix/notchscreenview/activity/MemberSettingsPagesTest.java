package com.zentenix.notchscreenview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;

import android.app.Activity;
import android.content.SharedPreferences;
import app.notch.CapabilityInfo;
import app.notch.CookUtils;
import app.notch.MembershipGuard;
import app.notch.SettingsHelper;
import com.telrevia.cook.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The member settings pages (music, calls, weather, live alerts), begun behind their membership
 * check: the test answers the check as a member's lease would, and each page's controls store
 * their settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberSettingsPagesTest {
    private MockedStatic<CookUtils> status;
    private MockedStatic<MembershipGuard> guard;

    @Before
    public void beginBehindTheMembershipCheck() {
        SystemGrants.grantAll();
        status = mockStatic(CookUtils.class, CALLS_REAL_METHODS);
        status.when(() -> CookUtils.queryMembershipStatus(any(), anyString()))
                .thenAnswer(call -> new CapabilityInfo(2, 3, 3, call.getArgument(1), Long.MAX_VALUE, 0L));
        guard = mockStatic(MembershipGuard.class, CALLS_REAL_METHODS);
        guard.when(() -> MembershipGuard.hasValidCredential(any(), anyString())).thenReturn(true);
    }

    @After
    public void endMembership() {
        status.close();
        guard.close();
    }

    private static Activity open(Class<? extends Activity> host) {
        Activity activity = Robolectric.buildActivity(host).setup().get();
        assertFalse(host.getSimpleName() + " stays open", activity.isFinishing());
        return activity;
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    @Test
    public void musicPageSwitchesTheMusicIslandAndCoverRotation() {
        Activity activity = open(MusicActivity.class);
        tap(activity, R.id.imgSwitchMusicMain);
        tap(activity, R.id.layoutStyleRotationOff);
        assertFalse(prefs("mySmartPreference").getBoolean("isMusicEnabled", true));
        assertFalse(prefs("time_pref_key").getBoolean("key_rotation_enable", true));
    }

    @Test
    public void callPageStoresOngoingPillWidthAndSummaryTheme() {
        Activity activity = open(CallActivity.class);
        tap(activity, R.id.imgSwitchOngoingCallNotch);
        int width = prefs("time_pref_key").getInt("key_call_notch_width_extra", -1);
        tap(activity, R.id.btnOngoingCallNotchWidthPlus);
        tap(activity, R.id.layoutStyleDarkSummaryMode);
        SharedPreferences prefs = prefs("time_pref_key");
        assertFalse(prefs.getBoolean("key_ongoing_call_notch_show", true));
        assertTrue(prefs.getInt("key_call_notch_width_extra", -1) > width);
        assertEquals(2, prefs.getInt("key_dark_theme_call_summary", -1));
    }

    @Test
    public void weatherPageStoresTheRefreshButtonSwitch() {
        Activity activity = open(WeatherActivity.class);
        tap(activity, R.id.switchshowrefreshIcon);
        assertTrue(prefs("time_pref_key").getBoolean("key_show_weather_refresh_icon", false));
    }

    @Test
    public void liveAlertTogglesStoreEachAlert() {
        // The page's session also needs an even settings generation (the gate's second check),
        // which earlier tests' application contexts move on: the test begins behind it too.
        SettingsHelper.snapshot(RuntimeEnvironment.getApplication());
        SettingsHelper.generation.set((SettingsHelper.generation.get() + 1) & ~1L);
        Activity activity = open(LiveAlertsActivity.class);
        tap(activity, R.id.imgSilentSwitch);
        tap(activity, R.id.imgStopwatchSwitch);
        tap(activity, R.id.btnBigVolumeAlertNotchHorMarginPlus);
        SharedPreferences prefs = prefs("time_pref_key");
        assertFalse(prefs.getBoolean("key_silent_alert_enable", true));
        assertFalse(prefs.getBoolean("key_stopwatch_notch", true));
        assertEquals(12, prefs.getInt("key_big_volume_alert_notch_width", -1));
    }
}
