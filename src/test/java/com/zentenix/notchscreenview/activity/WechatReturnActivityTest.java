package com.zentenix.notchscreenview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import com.telrevia.cook.feature.home.MainActivity;
import cook.compat.CookDeviceProfile;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** The WeChat return link: forwarded to the home screen on a supported device, dropped elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class WechatReturnActivityTest {

    /** Makes the device profile detect the device again (it caches brand and region per process). */
    public static void redetectDevice() throws ReflectiveOperationException {
        for (String name : new String[] {"cachedBrandGroup", "cachedRegionState"}) {
            Field field = CookDeviceProfile.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        redetectDevice();
    }

    private static WechatReturnActivity openReturnLink() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cookreturn://wechat/pay?ticket=7"));
        return Robolectric.buildActivity(WechatReturnActivity.class, link).setup().get();
    }

    @Test
    public void returnLinkOpensTheHomeWithTheRewardOnASupportedDevice() throws ReflectiveOperationException {
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setBrand("Xiaomi");
        redetectDevice();
        WechatReturnActivity trampoline = openReturnLink();
        Intent home = shadowOf(trampoline).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("cook_show_wechat_reward", false));
        assertTrue(home.getBooleanExtra("showpremiumdialog", false));
        assertEquals(Intent.ACTION_VIEW, home.getAction());
        assertEquals("cookreturn://wechat/pay?ticket=7", home.getDataString());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue("the trampoline leaves the back stack", trampoline.isFinishing());
    }

    @Test
    public void unsupportedDeviceForwardsNothing() throws ReflectiveOperationException {
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setBrand("google");
        redetectDevice();
        WechatReturnActivity trampoline = openReturnLink();
        assertNull(shadowOf(trampoline).getNextStartedActivity());
        assertTrue(trampoline.isFinishing());
    }
}
