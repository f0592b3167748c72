package com.telrevia.cook.feature.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.telrevia.cook.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home screen's start gate: a build that is not the official one never shows the home. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityGateTest {

    @Test
    public void unofficialBuildIsToldAndTheHomeClosesBeforeBuilding() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(home.isFinishing());
        assertEquals("当前安装包不是库克船长官方版本，请重新下载最新版", ShadowToast.getTextOfLatestToast());
        assertNull("the home layout is never inflated", home.findViewById(R.id.main));
        assertNull("nothing behind the gate opens", shadowOf(home).getNextStartedActivity());
    }
}
