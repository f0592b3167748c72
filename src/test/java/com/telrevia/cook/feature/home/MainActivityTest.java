package com.telrevia.cook.feature.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.notch.CallLabels;
import app.notch.NativeWindowOwner;
import com.telrevia.cook.R;
import com.zentenix.notchscreenview.activity.SystemGrants;
import com.zentenix.notchscreenview.activity.WechatReturnActivityTest;
import com.zentenix.notchscreenview.customviews.ProgressDotIndicator;
import com.zentenix.notchscreenview.customviews.SnapHorizontalScrollView;
import com.zentenix.notchscreenview.service.MyAccesibilityService;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The home screen's jobs, begun behind the official-build check (MainActivityGateTest shows that it holds):
 * a supported (Xiaomi) device, every permission granted, the accessibility service connected.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private ServiceController<MyAccesibilityService> service;
    private ActivityController<MainActivity> controller;
    private MainActivity home;

    /** Lets posted work run as the clock moves on; frames come with the clock, as on a device. */
    private static void idle() {
        for (int i = 0; i < 8; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
    }

    @Before
    public void openTheHome() throws Exception {
        CallLabels.INSTANCE.setAutoColorFlag(true);
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setBrand("Xiaomi");
        WechatReturnActivityTest.redetectDevice();
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        SystemGrants.grantAll();
        // The system lists the connected service among the enabled ones.
        ResolveInfo resolved = new ResolveInfo();
        resolved.serviceInfo = new ServiceInfo();
        resolved.serviceInfo.packageName = app.getPackageName();
        resolved.serviceInfo.name = MyAccesibilityService.class.getName();
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        ReflectionHelpers.callInstanceMethod(info, "setResolveInfo", ClassParameter.from(ResolveInfo.class, resolved));
        AccessibilityManager accessibility = app.getSystemService(AccessibilityManager.class);
        shadowOf(accessibility).setEnabled(true);
        shadowOf(accessibility).setEnabledAccessibilityServiceList(List.of(info));
        MyAccesibilityService.instance = null;
        service = Robolectric.buildService(MyAccesibilityService.class).create().bind();
        Method connected = AccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service.get());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        home = controller.get();
        idle();
    }

    @After
    public void closeTheHome() throws Exception {
        // Paused, the home no longer takes the island's teardown notices.
        controller.pause().stop().destroy();
        service.destroy();
        ShadowLooper.idleMainLooper();
        CallLabels.INSTANCE.setAutoColorFlag(null);
        WechatReturnActivityTest.redetectDevice();
    }

    private static List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void masterSwitchTurnsTheIslandOnAndOff() {
        SharedPreferences prefs = app.getSharedPreferences("mySmartPreference", 0);
        ImageView masterSwitch = home.findViewById(R.id.imgSwitchMain);
        assertEquals("超级岛已关闭", masterSwitch.getContentDescription());
        assertNull(MyAccesibilityService.activeNativeWindows());

        masterSwitch.performClick();
        idle();
        assertTrue(prefs.getBoolean("isIslandEnabled", false));
        NativeWindowOwner owner = MyAccesibilityService.activeNativeWindows();
        View[] islandWindows = {owner.shieldView, owner.views.roundedSmallLayout, owner.views.emptySmallLayout,
                owner.views.realSmallLayout, owner.views.bigLayout};
        for (View window : islandWindows) {
            assertTrue(windows().contains(window));
        }
        assertEquals("超级岛已开启，正在运行", masterSwitch.getContentDescription());
        assertEquals(R.drawable.switch_on_new, shadowOf(masterSwitch.getDrawable()).getCreatedFromResId());

        masterSwitch.performClick();
        idle();
        assertFalse(prefs.getBoolean("isIslandEnabled", true));
        for (View window : islandWindows) {
            assertFalse(windows().contains(window));
        }
        assertEquals("超级岛已关闭", masterSwitch.getContentDescription());
        assertEquals(R.drawable.switch_off_new, shadowOf(masterSwitch.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void islandTornDownOnConnectStaysPausedUntilNotificationAccess() throws Exception {
        // The switch is on but notification access is off (state 4) when the service connects: the
        // windows it attaches are taken down again in the same step, and the next frames draw none.
        service.destroy();
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        app.getSharedPreferences("mySmartPreference", 0).edit().putBoolean("isIslandEnabled", true).commit();
        MyAccesibilityService.instance = null;
        service = Robolectric.buildService(MyAccesibilityService.class).create().bind();
        Method connected = AccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service.get());
        idle();
        ImageView masterSwitch = home.findViewById(R.id.imgSwitchMain);
        assertNull(MyAccesibilityService.activeNativeWindows());
        assertEquals("超级岛已暂停：请补齐通知使用权", masterSwitch.getContentDescription());
        assertEquals(0.55f, masterSwitch.getAlpha(), 0f);

        // Access granted, the switch's "tap here to restore" brings the island up.
        SystemGrants.grantAll();
        home.islandPresenter.restoreHint.performClick();
        idle();
        assertTrue(MyAccesibilityService.hasLiveWindows());
        assertEquals("超级岛已开启，正在运行", masterSwitch.getContentDescription());
    }

    @Test
    public void fourTabsAndTheCarousel() {
        // Tab 0: the feature rows show their state, and the carousel (one dot per page, the support
        // page inserted as the fourth) has moved on to its second page after three seconds.
        View homeTab = home.findViewById(R.id.nestScrollView);
        assertTrue(homeTab.isShown());
        assertEquals("开", ((TextView) home.findViewById(R.id.tv_music)).getText().toString());
        assertEquals("关", ((TextView) home.findViewById(R.id.tv_call)).getText().toString());
        SnapHorizontalScrollView carousel = home.findViewById(R.id.snapScrollView);
        ProgressDotIndicator dots = home.findViewById(R.id.dotIndicator);
        assertEquals(6, carousel.getPageCount());
        assertEquals(6, dots.dotCount);
        // Child 0 is the carousel's leading slot, so page 3 is child 4.
        View supportPage = ((LinearLayout) carousel.getChildAt(0)).getChildAt(4);
        assertTrue(supportPage.findViewById(R.id.cookRewardHomeButtonText) != null);
        assertEquals(1, carousel.currentPage);
        assertEquals(1, dots.currentDot);

        home.findViewById(R.id.cookRootNavSiri).performClick();
        idle();
        assertTrue(home.findViewById(R.id.cookSiriAiStyleEdge).isShown());
        assertFalse(homeTab.isShown());

        home.findViewById(R.id.cookRootNavNew).performClick();
        idle();
        RecyclerView whatsNew = home.findViewById(R.id.recyclerWhatsnewHome);
        assertTrue(whatsNew.isShown());
        assertTrue(whatsNew.getAdapter().getItemCount() > 0);
        assertFalse(home.findViewById(R.id.cookSiriAiStyleEdge).isShown());

        home.findViewById(R.id.cookRootNavMy).performClick();
        idle();
        assertTrue(home.findViewById(R.id.nav_view).isShown());
        assertTrue(((TextView) home.findViewById(R.id.cookRootMyIdentityVersion)).getText().toString().startsWith("V "));
        assertFalse(whatsNew.isShown());
    }

    private int imageOf(int id) {
        return shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void siriTabStoresItsStyleAndEdgeChoices() {
        home.findViewById(R.id.cookRootNavSiri).performClick();
        idle();
        SharedPreferences siri = app.getSharedPreferences("cook_siri_ai", 0);

        home.findViewById(R.id.cookSiriAiStyleEdge).performClick();
        assertEquals("edge", siri.getString("siri_style", null));
        assertEquals(R.drawable.tick_blue, imageOf(R.id.cookSiriAiStyleEdgeTick));
        assertEquals(R.drawable.untick_blue, imageOf(R.id.cookSiriAiStyleGlassTick));
        home.findViewById(R.id.cookSiriAiStyleDual).performClick();
        assertEquals("dual", siri.getString("siri_style", null));
        assertEquals(R.drawable.tick_blue, imageOf(R.id.cookSiriAiStyleDualTick));

        TextView left = home.findViewById(R.id.cookSiriAiEdgeOriginLeft);
        left.performClick();
        assertEquals("left", siri.getString("edge_origin_edge", null));
        assertEquals(1.0f, left.getAlpha(), 0f);
        assertEquals(0.55f, ((View) home.findViewById(R.id.cookSiriAiEdgeOriginRight)).getAlpha(), 0f);

        home.findViewById(R.id.cookSiriAiEdgeAutoCornerSwitch).performClick();
        assertFalse(siri.getBoolean("edge_corner_auto", true));
        assertEquals(R.drawable.switch_off_new, imageOf(R.id.cookSiriAiEdgeAutoCornerSwitch));
        home.findViewById(R.id.cookSiriAiEdgeHideIslandSwitch).performClick();
        assertTrue(siri.getBoolean("edge_hide_island", false));
        assertEquals(R.drawable.switch_on_new, imageOf(R.id.cookSiriAiEdgeHideIslandSwitch));
    }
}
