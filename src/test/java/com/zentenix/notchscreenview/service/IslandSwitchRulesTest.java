package com.zentenix.notchscreenview.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import app.notch.NativeWindowOwner;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The rules that decide when the island windows stand: the switch, the binding, the main thread. */
@RunWith(RobolectricTestRunner.class)
public class IslandSwitchRulesTest {
    private ServiceController<MyAccesibilityService> controller;

    private static SharedPreferences switchPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("mySmartPreference", Context.MODE_PRIVATE);
    }

    @Before
    public void noServiceLeft() {
        MyAccesibilityService.instance = null;
    }

    @After
    public void stop() {
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void switchOffAtConnectAddsNoWindowsAndThePreferenceIsFollowedBothWays() throws Exception {
        controller = IslandServiceTest.connect(false);
        assertTrue(MyAccesibilityService.isRunning());
        assertFalse(MyAccesibilityService.hasLiveWindows());
        assertTrue(IslandServiceTest.windows().isEmpty());

        // A settings page writes the switch directly; the connected service follows it.
        switchPrefs().edit().putBoolean("isIslandEnabled", true).commit();
        ShadowLooper.idleMainLooper();
        NativeWindowOwner owner = MyAccesibilityService.activeNativeWindows();
        assertTrue(MyAccesibilityService.hasLiveWindows());
        assertTrue(IslandServiceTest.windows().contains(owner.views.bigLayout));

        switchPrefs().edit().putBoolean("isIslandEnabled", false).commit();
        assertFalse(MyAccesibilityService.hasLiveWindows());
        assertFalse(IslandServiceTest.windows().contains(owner.views.bigLayout));
    }

    @Test
    public void switchOnWithoutTheServiceAsksForAccessibility() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();

        assertEquals("ACCESSIBILITY_REQUIRED", MyAccesibilityService.setIslandEnabled(home, true));

        assertTrue("the choice is kept for when the service connects",
                switchPrefs().getBoolean("isIslandEnabled", false));
        assertFalse(MyAccesibilityService.hasLiveWindows());
    }

    @Test
    public void unbindingTheServiceTakesTheWindowsDown() throws Exception {
        controller = IslandServiceTest.connect(true);
        NativeWindowOwner owner = MyAccesibilityService.activeNativeWindows();

        controller.unbind();

        assertNull(MyAccesibilityService.activeInstance());
        assertFalse(MyAccesibilityService.hasLiveWindows());
        assertTrue(owner.released);
        assertFalse(IslandServiceTest.windows().contains(owner.views.realSmallLayout));
    }

    @Test
    public void theSwitchRefusesCallsOffTheMainThread() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread worker = new Thread(() -> {
            try {
                MyAccesibilityService.setIslandEnabled(home, true);
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        worker.start();
        worker.join();

        assertTrue(failure.get() instanceof IllegalStateException);
        assertFalse(switchPrefs().getBoolean("isIslandEnabled", false));
    }

    @Test
    public void switchingOffAndOnAgainClosesCleanlyAndRestartsTheIsland() throws Exception {
        controller = IslandServiceTest.connect(true);
        NativeWindowOwner first = MyAccesibilityService.activeNativeWindows();
        ShadowLog.clear();

        switchPrefs().edit().putBoolean("isIslandEnabled", false).commit();
        assertTrue(first.released);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertNull("close logged " + item.throwable, item.throwable);
        }

        switchPrefs().edit().putBoolean("isIslandEnabled", true).commit();
        ShadowLooper.idleMainLooper();
        NativeWindowOwner second = MyAccesibilityService.activeNativeWindows();
        assertTrue(second != first && IslandServiceTest.windows().contains(second.views.bigLayout));
    }
}
