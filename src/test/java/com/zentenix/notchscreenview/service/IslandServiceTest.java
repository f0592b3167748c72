package com.zentenix.notchscreenview.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import app.notch.NativeWindowOwner;
import app.notch.NotchLayoutType;
import app.notch.ViewSlot;
import com.telrevia.cook.R;
import java.lang.reflect.Method;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** J20: the accessibility service puts up the island windows while the island switch is on. */
@RunWith(RobolectricTestRunner.class)
public class IslandServiceTest {
    private ServiceController<MyAccesibilityService> controller;

    /** Binds and connects the service as the system does once the user enabled it. */
    public static ServiceController<MyAccesibilityService> connect(boolean islandOn) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("mySmartPreference", Context.MODE_PRIVATE)
                .edit().putBoolean("isIslandEnabled", islandOn).commit();
        ServiceController<MyAccesibilityService> controller =
                Robolectric.buildService(MyAccesibilityService.class).create().bind();
        Method connected = AccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(controller.get());
        ShadowLooper.idleMainLooper();
        return controller;
    }

    static List<View> windows() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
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
    public void islandSwitchedOnPutsUpItsWindows() throws Exception {
        controller = connect(true);
        MyAccesibilityService service = controller.get();

        assertTrue(MyAccesibilityService.hasLiveWindows());
        NativeWindowOwner owner = MyAccesibilityService.activeNativeWindows();
        List<View> shown = windows();
        // Each window carries its layout: layout_floating_small_{rounded,empty,real} and layout_floating_big.
        View[] islandWindows = {owner.views.roundedSmallLayout, owner.views.emptySmallLayout,
                owner.views.realSmallLayout, owner.views.bigLayout};
        int[] markers = {R.id.layoutRoundedCollapsed, R.id.layoutEmptyCollapsed, R.id.smallViewScroller,
                R.id.containerBig};
        for (int i = 0; i < islandWindows.length; i++) {
            assertTrue("window " + i + " added", shown.contains(islandWindows[i]));
            assertNotNull(islandWindows[i].findViewById(markers[i]));
            assertEquals(WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                    ((WindowManager.LayoutParams) islandWindows[i].getLayoutParams()).type);
        }
        assertTrue(shown.contains(owner.shieldView));
        assertEquals(service, MyAccesibilityService.activeInstance());
    }

    @Test
    public void masterSwitchOffTakesTheWindowsDown() throws Exception {
        controller = connect(true);
        NativeWindowOwner owner = MyAccesibilityService.activeNativeWindows();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();

        assertEquals("DISABLED", MyAccesibilityService.setIslandEnabled(home, false));

        assertFalse(MyAccesibilityService.hasLiveWindows());
        assertNull(MyAccesibilityService.activeNativeWindows());
        assertTrue(owner.released);
        List<View> shown = windows();
        for (View window : new View[]{owner.shieldView, owner.views.roundedSmallLayout,
                owner.views.emptySmallLayout, owner.views.realSmallLayout, owner.views.bigLayout}) {
            assertFalse(shown.contains(window));
        }
        assertFalse(home.getSharedPreferences("mySmartPreference", Context.MODE_PRIVATE)
                .getBoolean("isIslandEnabled", true));
    }

    @Test
    public void atStartEverySmallPageShowsAsItsSlotRecordsIt() throws Exception {
        controller = connect(true);
        NativeWindowOwner owner = MyAccesibilityService.activeNativeWindows();

        // Nothing is shown yet: each slot records GONE and its page view agrees, so the small
        // weather's hide at start finds no View/cache mismatch.
        for (NotchLayoutType type : NotchLayoutType.values()) {
            ViewSlot slot = owner.visibilityOwner.smallSlot(type);
            assertEquals(type.name(), slot.visibility, slot.view.getVisibility());
        }
        assertTrue(owner.views.smallScroller.visiblePages.isEmpty());
    }
}
