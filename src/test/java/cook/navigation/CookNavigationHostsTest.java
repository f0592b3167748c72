package cook.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import app.notch.PageManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Quick controls, the Xiaomi lab and the home peer window open only in the official build. */
@RunWith(RobolectricTestRunner.class)
public class CookNavigationHostsTest {
    private static final String NOT_OFFICIAL = "当前安装包不是库克船长官方版本，请重新下载最新版";

    private static void assertStoppedAtOfficialGate(Class<? extends Activity> host, Intent intent) {
        Activity activity = Robolectric.buildActivity(host, intent).setup().get();
        assertTrue(activity.isFinishing());
        assertFalse(PageManager.hasPages(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(NOT_OFFICIAL, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quickControlsStopAtOfficialBuildGate() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CookQuickControlsActivity.class)
                .putExtra("cook_quick_section", "key_app_list_open_quick");
        assertStoppedAtOfficialGate(CookQuickControlsActivity.class, intent);
    }

    @Test
    public void xiaomiLabStopsAtOfficialBuildGate() {
        assertStoppedAtOfficialGate(CookXiaomiLabActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CookXiaomiLabActivity.class));
    }

    @Test
    public void homePeerWindowStopsAtOfficialBuildGate() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CookHomePeerActivity.class)
                .putExtra("cook_home_peer_page", "settings.other_notch");
        assertStoppedAtOfficialGate(CookHomePeerActivity.class, intent);
    }
}
