package com.zentenix.notchscreenview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import com.telrevia.cook.R;
import com.telrevia.cook.feature.home.MainActivity;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The splash's routing rules (stored config, step flag), its retry dialog and its wait for the resumed state. */
@RunWith(RobolectricTestRunner.class)
public class SplashRulesTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("mySmartPreference", Context.MODE_MULTI_PROCESS).edit().clear().commit();
        SplashActivityTest.setOnline(true);
    }

    private String routeWith(String configJson, boolean stepShown) throws InterruptedException {
        android.content.SharedPreferences.Editor prefs =
                context.getSharedPreferences("mySmartPreference", Context.MODE_MULTI_PROCESS).edit();
        if (configJson != null) prefs.putString("app_details", configJson);
        prefs.putBoolean("isStepShown", stepShown).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        SplashActivityTest.awaitConfig(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void routeFollowsStoredStatusAndStepFlag() throws InterruptedException {
        assertEquals("a shown guide is not shown again",
                MainActivity.class.getName(), routeWith(null, true));
        assertEquals("status other than 1 skips the guide",
                MainActivity.class.getName(), routeWith("{\"status\":\"0\"}", false));
        assertEquals("status 1 sends a first start through the guide",
                DynamicInfoActivity.class.getName(), routeWith("{\"status\":\"1\"}", false));
        assertEquals("an unreadable config counts as none",
                DynamicInfoActivity.class.getName(), routeWith("{not json", false));
    }

    @Test
    public void storedConfigLetsTheSplashGoOnOffline() throws InterruptedException {
        SplashActivityTest.setOnline(false);
        assertEquals(MainActivity.class.getName(), routeWith("{\"status\":\"0\"}", false));
    }

    @Test
    public void retryStaysWhileOfflineAndLoadsOnceOnline() throws InterruptedException {
        SplashActivityTest.setOnline(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        SplashActivityTest.awaitConfig(splash);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("offline retry keeps the dialog", dialog.isShowing());
        assertEquals("Check your internet connection!", ShadowToast.getTextOfLatestToast());
        SplashActivityTest.setOnline(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("a tap within 1.2 s of the last is ignored", dialog.isShowing());

        Thread.sleep(1250); // the retry window runs on the wall clock
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        SplashActivityTest.awaitConfig(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(DynamicInfoActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launchWaitsUntilTheLoadingStepsHavePlayed() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View firstStep = splash.findViewById(R.id.viewImgStep1);
        // The steps are revealed at startTime and take 1100 ms; the launch comes 250 ms later.
        long stepsEnd = splash.animator.startTime + 1100L;
        SplashActivityTest.awaitConfig(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.INVISIBLE, firstStep.getVisibility());
        Intent next = shadowOf(splash).getNextStartedActivity();
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(View.VISIBLE, firstStep.getVisibility());
        assertTrue("not before the steps have played", SystemClock.elapsedRealtime() >= stepsEnd + 250L);
        assertEquals(DynamicInfoActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void launchWaitsWhilePausedAndGoesOnAfterResume() throws InterruptedException {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        SplashActivityTest.awaitConfig(splash);
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull("nothing opens behind another screen", shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(DynamicInfoActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
