package com.zentenix.notchscreenview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/** The first-run guide the splash opens (wantNext): its device and official-build gates. */
@RunWith(RobolectricTestRunner.class)
public class DynamicInfoActivityTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("mySmartPreference", Context.MODE_MULTI_PROCESS).edit().clear().commit();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        WechatReturnActivityTest.redetectDevice();
    }

    private DynamicInfoActivity openGuide() {
        Intent fromSplash = new Intent(context, DynamicInfoActivity.class).putExtra("wantNext", true);
        return Robolectric.buildActivity(DynamicInfoActivity.class, fromSplash).setup().get();
    }

    private boolean stepShown() {
        return context.getSharedPreferences("mySmartPreference", Context.MODE_MULTI_PROCESS)
                .getBoolean("isStepShown", false);
    }

    @Test
    public void unofficialBuildOnASupportedDeviceClosesBeforeTheGuide() throws ReflectiveOperationException {
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setBrand("Redmi");
        WechatReturnActivityTest.redetectDevice();
        DynamicInfoActivity guide = openGuide();
        assertTrue(guide.isFinishing());
        assertEquals("当前安装包不是库克船长官方版本，请重新下载最新版", ShadowToast.getTextOfLatestToast());
        assertNull("no guide pager", guide.pagerController);
        assertFalse("the guide is not marked as shown", stepShown());
    }

    @Test
    public void unsupportedDeviceSeesOnlyTheNoticeAndClosesWithIt() throws ReflectiveOperationException {
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setBrand("google");
        WechatReturnActivityTest.redetectDevice();
        DynamicInfoActivity guide = openGuide();
        Dialog notice = guide.loadingDialog;
        assertTrue(notice.isShowing());
        assertEquals("当前设备暂不支持此功能",
                ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        assertNull(guide.pagerController);
        assertFalse(stepShown());
        ((android.app.AlertDialog) notice).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(guide.isFinishing());
    }
}
